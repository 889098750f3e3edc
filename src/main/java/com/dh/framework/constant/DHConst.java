package com.dh.framework.constant;

public class DHConst {
	/** The SDK's exit answer. */
	public static final int REQ_EXIT = 3;
}
