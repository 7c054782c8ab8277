/*
 * Runs Bean Validation over a parameter object, logs each constraint violation, and collects its
 * property path and message into a FormErrors. If any were collected, a
 * ParameterValidationException wrapping them is thrown; otherwise the method returns normally.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import jdsu.vts.shared.transferobjects.FormErrors;
import jdsu.vts.shared.transferobjects.ParameterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RFC2544ParameterValidator {

	private static final Logger infoLog = LoggerFactory.getLogger(RFC2544ParameterValidator.class);

	public static void validateRfc2544Parameter(ParameterBase parameters, Validator validator)
			throws ParameterValidationException {

		// An empty groups array means only the Default group's constraints are checked.
		Set<ConstraintViolation<ParameterBase>> constraintViolations = validator.validate(parameters, new Class[] {});
		FormErrors formErrors = new FormErrors();

		for (ConstraintViolation<ParameterBase> violation : constraintViolations) {
			String violationPath = violation.getPropertyPath().toString();
			String violationMessage = violation.getMessage();

			infoLog.info("FormError --> " + violationPath);
			infoLog.info("FormError msg --> " + violationMessage);
			formErrors.addErroredField(violationPath, violationMessage);
		}

		// Throwing after the loop lets one exception report every invalid field instead of only
		// the first.
		if (formErrors.hasErrors()) {
			throw new ParameterValidationException(formErrors);
		}
	}
}
