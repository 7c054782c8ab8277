/*
 * Checks task parameter objects with Bean Validation. The two-argument validate picks a
 * task-specific validator by the runtime type of the parameters and passes it a freshly built
 * Validator. Types it does not recognise go to the one-argument validate. That method gathers
 * every constraint violation into a FormErrors keyed by the violation's property path and throws
 * one ParameterValidationException carrying all of them, so a caller sees every failing field
 * rather than only the first.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.l1bert.L1BertParameterValidator;
import com.torlanix.ms.sequencer.workflow.rfc2544.RFC2544ParameterValidator;
import com.torlanix.ms.sequencer.workflow.truespeed.TruespeedParameterValidator;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import jdsu.vts.shared.transferobjects.FormErrors;
import jdsu.vts.shared.transferobjects.L1BertParameters;
import jdsu.vts.shared.transferobjects.ParameterBase;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;
import jdsu.vts.shared.transferobjects.TruespeedParameters;
import jdsu.vts.shared.transferobjects.Y1564Parameters;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParameterValidator {
    private static final Logger infoLog = LogManager.getLogger("seqserver");

    public static void validate(ParameterBase parameters) throws ParameterValidationException {
        // A new ValidatorFactory is built on every call; nothing is cached between validations.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Y1564Parameters y1564Params = (Y1564Parameters)parameters;

        Set<ConstraintViolation<ParameterBase>> constraintViolations = validator.validate(parameters);

        FormErrors formErrors = new FormErrors();

        for (ConstraintViolation<ParameterBase> violation : constraintViolations) {
            infoLog.info("FormError --> " + ((Object)violation.getPropertyPath()).toString());
            infoLog.info("FormError msg --> " + violation.getMessage());
            // The property path string, such as a nested field path, is the key under which the
            // violation message is recorded.
            formErrors.addErroredField(((Object)violation.getPropertyPath()).toString(), violation.getMessage());
        }

        // Thrown only after all violations are gathered; with no violations the method returns
        // normally.
        if (formErrors.hasErrors()) {
            throw new ParameterValidationException(formErrors);
        }
	}

    /**
     * Hands the parameters to the validator of their task type; Y1564 parameters go to
     * validate(ParameterBase). isV1Config only matters to L1 BERT.
     */
    public static void validate(ParameterBase parameters, boolean isV1Config) throws ParameterValidationException {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        // The type checks run in this order, and the first match wins.
        if (parameters instanceof L1BertParameters) {
            L1BertParameterValidator.validateL1bertParameter(parameters, validator, isV1Config);
        } else if (parameters instanceof TruespeedParameters) {
            TruespeedParameterValidator.validateTruespeedParameter(parameters, validator);
        } else if (parameters instanceof RFC2544Parameters) {
            RFC2544ParameterValidator.validateRfc2544Parameter(parameters, validator);
        } else {
            // Any other type, Y1564 parameters included, is checked against the annotations on the
            // object alone; isV1Config is not passed further.
            validate(parameters);
        }
    }
}
