/*
 * Stand-in hospital server (stands in for the hospital's cloud): a refused request, answered with the
 * HTTP status and {"msg": msg}.
 */
package com.wellebex.standin;

public class ApiError extends Exception {
	public final int status;

	public ApiError(int status, String msg) {
		super(msg);
		this.status = status;
	}
}
