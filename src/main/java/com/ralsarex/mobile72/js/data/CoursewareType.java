/*
 * Parses a courseware type from JSON: the inherited id and name, plus a picture, an integer
 * variety, a selected flag and a list of class ids. Of these, only variety and typePic are ORMLite
 * columns. parseFromJsonList collects the parsed types in array order.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareType extends CoursewareBase{
	@DatabaseField
	public int variety;
	@DatabaseField
	public  String  typePic;
	public  boolean isChecked=false;
	
	/**
	 * isChecked and classIds have no DatabaseField annotation, so their values come only from
	 * JSON.
	 */
	public List<String> classIds=new ArrayList<String>();

	public static CoursewareType parseFromJson(JSONObject json){
		CoursewareType coursewareType = new CoursewareType();
    	coursewareType.id=json .optString("typeId");
    	coursewareType.name= json.optString("typeName");
    	coursewareType.typePic=json.optString("typePic");
    	// optInt gives 0 when variety is missing or not numeric.
    	coursewareType.variety=json.optInt("variety");
    	// isChecked is true only for the exact string "1".
    	if(json.optString("isSelect").equals("1")){
    		coursewareType.isChecked = true;
    	}else{
    		coursewareType.isChecked = false;
    	}
    	try{
		    if(json.has("classIds")){
		    	 JSONArray classIdJSon = json.optJSONArray("classIds");
			if (classIdJSon != null && classIdJSon.length() > 0){
				for(int i=0; i<classIdJSon.length(); i++){
					// An element that is not an object makes optJSONObject return null and throws
					// here. The catch then keeps the class ids read so far and still returns the
					// type.
					String  classId= classIdJSon.optJSONObject(i).optString("classId");
					coursewareType.classIds.add(classId);
					
				}
			}
		    }
    	}catch(Exception e){
    		e.printStackTrace();
    	}  	
		    
		    
		    return coursewareType;
	}
	
	public static List<CoursewareType> parseFromJsonList(JSONArray jsonList){
		List<CoursewareType> coursewareTypeList = new ArrayList<CoursewareType>();
		if (jsonList != null && jsonList.length() > 0){
			CoursewareType c = null;
			for(int i=0; i<jsonList.length(); i++){
				    c = jsonList.optJSONObject(i) == null ? null : parseFromJson(jsonList.optJSONObject(i));
				    if (c != null){
					
					coursewareTypeList.add(c);
				    }
		     }
		   
		    
	}
		return coursewareTypeList;
}
}
