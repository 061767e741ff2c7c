/*
 * Holds one school record with its remote id, province, city, name, type and path, with field
 * names matching the keys in the sample JSON object.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class School implements Serializable{
	//{"id":"4","remote_id":"43335","province_add"
	//:"河北","city_id":"9","name":"石家庄第九中学","type":"2",
	//"school_path":"智慧校园","city_name":"石家庄市"}
	
	public long id;
	public long remote_id;
	public String province_add;
	public long city_id;
	public String name;
	public int type;
	public String school_path;
	public String city_name;
}
