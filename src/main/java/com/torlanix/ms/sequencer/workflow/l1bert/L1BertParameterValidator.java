/*
 * Checks L1 BERT parameters in stages and reports problems as a ParameterValidationException
 * carrying FormErrors. An UNKNOWN mode fails on its own. Otherwise the bean-validation violations
 * become field errors, which are thrown if any exist. Only then are the engineA address fields
 * resolved and the engine type checked, and their errors are thrown in turn. The caller sees one
 * stage's errors at a time, and a normal return means both stages passed.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import jdsu.vts.shared.transferobjects.FormErrors;
import jdsu.vts.shared.transferobjects.L1BertParameters;
import jdsu.vts.shared.transferobjects.L1BertTestConfig;
import jdsu.vts.shared.transferobjects.ParameterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class L1BertParameterValidator {

	private static final String UNKNOWN = "unknown";
	private static final Logger infoLog = LoggerFactory.getLogger(L1BertParameterValidator.class);

	public static void validateL1bertParameter(ParameterBase parameters, Validator validator, boolean isV1Config)
			throws ParameterValidationException {

		L1BertParameters L1bertParams = (L1BertParameters) parameters;
		// Violations are collected before the mode check but are discarded if the mode is UNKNOWN.
		Set<ConstraintViolation<ParameterBase>> constraintViolations = validator.validate(parameters);
		FormErrors formErrors = new FormErrors();
		L1BertTestConfig l1BertTestConfig = L1bertParams.getL1BertTestConfig();
		L1BertTestConfig.Mode mode = l1BertTestConfig.getMode();
		infoLog.debug("L1BertTestConfig.getMode() --> " + mode);
		// Mode UNKNOWN (a mode the reader does not know) aborts at once with only the mode error.
		if (mode != null && L1BertTestConfig.Mode.UNKNOWN == mode) {
			String filed = "L1bertParameters.mode";
			String errorMsg = "has invalid value";
			formErrors.addErroredField(filed, errorMsg);
			throw new ParameterValidationException(formErrors);
		}
		for (ConstraintViolation<ParameterBase> violation : constraintViolations) {
			String violationPath = violation.getPropertyPath().toString();
			// The engineA test IP, gateway and subnet mask violations are only logged; validate
			// checks those same values later by address resolution instead.
			if (violationPath.contains("engineA.testIp") || violationPath.contains("engineA.testGateway")
					|| violationPath.contains("engineA.testSubnetMask")) {
				addLog(violation, violationPath);
			} else {
				String violationMessage = violation.getMessage();
				// Fills in the message template, e.g. "<value> is too long" with invalid value
				// "abcd" becomes "abcd is too long " after the collection-element marker is
				// stripped and a trailing space is added; a null value prints as "empty".
				violationMessage = violationMessage.replace("<value>",
						violation.getInvalidValue() != null ? violation.getInvalidValue().toString() : "empty");
				violationMessage = violationMessage.replace(".<collection element>", "") + " ";
				infoLog.info("FormError --> " + violationPath);
				infoLog.info("FormError msg --> " + violationMessage);
				formErrors.addErroredField(violationPath, violationMessage);
			}
		}

		// The address checks below run only when every annotation check has passed.
		if (formErrors.hasErrors()) {
			throw new ParameterValidationException(formErrors);
		}
		validate(L1bertParams, formErrors);

		if (formErrors.hasErrors()) {
			throw new ParameterValidationException(formErrors);
		}
	}

	private static void addLog(ConstraintViolation<ParameterBase> violation, String violationPath) {
		infoLog.info("FormError skipping --> " + violationPath);
		infoLog.info("FormError msg --> " + violation.getMessage());
	}

	@SuppressWarnings("unused")
	private static boolean isMonitorEnabled(L1BertParameters L1bertParams) {

		return L1BertTestConfig.Mode.MONITOR == L1bertParams.getL1BertTestConfig().getMode();
	}

	/**
	 * Adds errors to formErrors without throwing. Each engineA address field that is set is
	 * checked, and the error keys here use hyphenated names such as engineA.test-ip rather than
	 * the property paths used above.
	 */
	private static void validate(L1BertParameters L1bertParams, FormErrors formErrors) {
		if (L1bertParams.getEngineA().getAddress() != null) {
			String ipAddress = L1bertParams.getEngineA().getAddress();
			String filed = "engineA.address";
			validateIP(formErrors, ipAddress, filed);
		}

		if (L1bertParams.getEngineA().getTestIp() != null && L1bertParams.getEngineA().getTestIp() != "") {
			String ipAddress = L1bertParams.getEngineA().getTestIp();
			String filed = "engineA.test-ip";
			validateIP(formErrors, ipAddress, filed);
		}

		if (L1bertParams.getEngineA().getTestGateway() != null) {
			String ipAddress = L1bertParams.getEngineA().getTestGateway();
			String filed = "engineA.test-gateway";
			validateIP(formErrors, ipAddress, filed);
		}
		if (L1bertParams.getEngineA().getTestSubnetMask() != null) {
			String ipAddress = L1bertParams.getEngineA().getTestSubnetMask();
			String filed = "engineA.test-subnet-mask";
			validateIP(formErrors, ipAddress, filed);
		}

		// The type is rejected when its text equals "unknown" in any letter case.
		if (L1bertParams.getEngineA().getType() != null
				&& UNKNOWN.equalsIgnoreCase(L1bertParams.getEngineA().getType().toString())) {
			String filed = "engineA.type";
			String errorMsg = "has invalid value";
			formErrors.addErroredField(filed, errorMsg);
		}

	}

	/**
	 * InetAddress.getByName accepts an IP literal without a lookup and tries to resolve anything
	 * else as a host name, so a resolvable host name also passes. A failure records "has invalid
	 * IP address: " followed by the value.
	 */
	private static void validateIP(FormErrors formErrors, String ipAddress, String filed) {
		try {
			InetAddress.getByName(ipAddress);
		} catch (UnknownHostException | NullPointerException e) {
			String errorMsg = "has invalid IP address: " + ipAddress;
			formErrors.addErroredField(filed, errorMsg);
		}
	}
}
