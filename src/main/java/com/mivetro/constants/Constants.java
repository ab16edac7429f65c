package com.mivetro.constants;

public class Constants {

	/**
	 * Intent extra that carries the path of the downloaded ad image.
	 */
	public static final String FileName = "fileName";

	/**
	 * Delay before a failed request is sent again, in ms.
	 */
	public static final long DelayRepeatRequest = 3000;
}
