package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** The details of a cloud-disk (网盘) file. */
public class WpFileDetail implements Serializable {
	private static final long serialVersionUID = 1L;
}
