/*
 * Read-only error body: Gson fills message, error and code from the payload, and the class offers
 * only getters.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

	@SerializedName("message")
	private String message;

	@SerializedName("error")
	private Error error;

	/**
	 * The code is kept as a String, and Gson also reads a JSON number here as text.
	 */
	@SerializedName("code")
	private String code;


	/**
	 * @return message as string
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return error
	 */
	public Error getError() {
		return error;
	}

	/**
	 * @return code
	 */
	public String getCode() {
		return code;
	}

}
