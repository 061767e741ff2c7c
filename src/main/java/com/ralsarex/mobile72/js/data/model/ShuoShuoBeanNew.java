package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A mood (说说) or homework post shown by the detail screen. */
public class ShuoShuoBeanNew implements Serializable {
	private static final long serialVersionUID = 1L;
}
