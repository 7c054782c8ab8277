/*
 * Runs Bean Validation on a parameter object and turns every reported constraint violation into a
 * field error keyed by its property path, logging each one. If the collected FormErrors reports
 * errors, the whole set is thrown in one ParameterValidationException, so the caller sees all bad
 * fields at once rather than only the first.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import jdsu.vts.shared.transferobjects.FormErrors;
import jdsu.vts.shared.transferobjects.ParameterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TruespeedParameterValidator {
    
    private static final Logger infoLog = LoggerFactory.getLogger(TruespeedParameterValidator.class);
    
    public static void validateTruespeedParameter(ParameterBase parameters, Validator validator) throws ParameterValidationException {

        Set<ConstraintViolation<ParameterBase>> constraintViolations = validator.validate(parameters);
        FormErrors formErrors =  new FormErrors();
        for(ConstraintViolation<ParameterBase> violation : constraintViolations) {
            String violationPath = violation.getPropertyPath().toString();
            String violationMessage = violation.getMessage();
            infoLog.info("FormError --> " + violationPath);
            infoLog.info("FormError msg --> " + violationMessage);
            formErrors.addErroredField(violationPath, violationMessage);        
        }
        // The method returns without throwing only when formErrors reports no errors.
        if(formErrors.hasErrors()){
            throw new ParameterValidationException(formErrors);
        }
    }
}
