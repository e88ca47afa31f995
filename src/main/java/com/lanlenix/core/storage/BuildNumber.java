/*
 * Stored entity holding one build-number string under the fixed name "Build Number"; its empty
 * setValue2 keeps that name from being changed.
 */
package com.lanlenix.core.storage;

public class BuildNumber extends SuperStorageEntity
{
    private String mBuildNumber;
    
    @Override
    public String getValue2() {
        return "Build Number";
    }

    @Override
    public void setValue2(String value2) {}
       
   
    public String getBuildNumber() {
        return mBuildNumber;
    }
    
    public void setBuildNumber(String buildNumber) {
        mBuildNumber = buildNumber;
    }
   
    
    
}
