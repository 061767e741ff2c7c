package com.ralsarex.mobile72.js.data.model;

import android.util.Base64;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.nio.charset.Charset;

/**
 * A login remembered on this device (table "account"). The password is kept Base64-encoded in the
 * database: setPasswordsencode/prepare encode passwords before a save, getPasswords gives it back
 * in clear.
 */
@Table(name = "account")
public class Account extends Base {

	private static final long serialVersionUID = 1L;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Column(name = "userid")
	public long userid;
	@Column(name = "username")
	public String username;
	@Column(name = "passwords")
	public String passwords;
	@Column(name = "usertype", type = "INTEGER")
	public int usertype;
	@Column(name = "provinceshort")
	public String provinceshort;

	/** Encodes passwords for storage; call once, before insert or update. */
	public void setPasswordsencode() {
		if (passwords != null) {
			passwords = Base64.encodeToString(passwords.getBytes(UTF8), Base64.NO_WRAP);
		}
	}

	/** Readies a row read from the database for update after passwords was set in clear. */
	public void prepare() {
		setPasswordsencode();
	}

	/** The stored password in clear. */
	public String getPasswords() {
		return passwords == null ? null : new String(Base64.decode(passwords, Base64.NO_WRAP), UTF8);
	}
}
