/*
 * Stores objects in a private SharedPreferences file named by prefName: putObject Java-serializes
 * an object and saves it as a Base64 string under a key, and getObject decodes and deserializes
 * that string. Objects must be Serializable for this round trip to work.
 */
package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PreferenceObjectStore {
	Context context;
	String prefName;
	
	public PreferenceObjectStore(Context ctx, String prefName) {
		context = ctx;
		this.prefName = prefName;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, Class<T> clazz) {
		T obj = null;
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if(pref.contains(key)){
			String base64EncodedImage = pref.getString(key, null);
			byte[] imageData = Base64.decode(base64EncodedImage, Base64.DEFAULT);

			ByteArrayInputStream bais = new ByteArrayInputStream(imageData);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				obj = (T) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally{
				try {
					if(bais!=null)bais.close();
					if(ois!=null)ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return obj;
	}
	
	/**
	 * A serialization failure throws IllegalArgumentException before anything is written; commit
	 * saves synchronously.
	 */
	public void putObject(String key, Object obj){
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			
			byte[] imageData = baos.toByteArray();
			String imageDataString = new String(Base64.encode(imageData, Base64.DEFAULT));
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, imageDataString);
			editor.commit();
			
		} catch (IOException e) {
			throw new IllegalArgumentException("Object could not be serialized for key " + key, e);
		}finally{
			try {
				if(baos!=null)baos.close();
				if(oos!=null)oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
}
