/*
 * Fetches encode and decode keys from native JNI functions, using the debug variant when env is 1
 * and the production variant for any other value. Every call passes the same seed from getKeySeed.
 */
package com.ralsarex.mobile72.js.utils;

import com.android.jni.JNI;

public class SecretKeyProvider {
    
    private String getKeySeed(){
        return "abcd012345678920120702xx";
    }
    
    public String getEncodeKey(int env){
    
    	String result = null;
    	if (env == 1){
    		result = JNI.getDebugEncodeSecretKey(getKeySeed());
    	} else {
    		result = JNI.getProdEncodeSecretKey(getKeySeed());
    	}
    	
        return result;
    }
    
    
    public String getDecodeKey(int env){
    
    	String result = null;
    	if (env == 1){
    		result = JNI.getDebugDecodeSecretKey(getKeySeed());
    	} else {
    		result = JNI.getProdDecodeSecretKey(getKeySeed());
    	}
    	
        return result;

    }
}
