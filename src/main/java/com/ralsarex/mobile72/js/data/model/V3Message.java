package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A received message of the v3 IM. */
public class V3Message implements Serializable {
	private static final long serialVersionUID = 1L;
}
