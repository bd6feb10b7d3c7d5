/*
 * Builds a new PrivilegeEntity on every call from the shared static JSON object, reading the
 * booleans under values and falling back to defaults.
 */
package com.rentedex.cmp.manager;

import com.rentedex.cmp.entity.PrivilegeEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CMPPrivilegeManager {
    /**
     * Assigned outside this class and read on each getPrivilege call. While it is null, the result
     * has hasColNew false and hasAddressBook true.
     */
    public static JSONObject jsonObject;
    public static PrivilegeEntity getPrivilege(){
        PrivilegeEntity privilegeEntity = new PrivilegeEntity();
        privilegeEntity.setHasColNew(false);
        if(jsonObject!=null){
            try {
                // getJSONObject throws when values is missing or is not an object, and the catch
                // then returns the defaults. A non-boolean flag also throws, but any flag already
                // copied is kept: a good hasColNew survives a bad hasAddressBook.
                JSONObject values = jsonObject.getJSONObject("values");
                if(values!=null){
                    if(values.has("hasColNew")){
                        boolean hasColNew = values.getBoolean("hasColNew");
                        privilegeEntity.setHasColNew(hasColNew);
                    }
                    if(values.has("hasAddressBook")){
                        boolean hasAddressBook = values.getBoolean("hasAddressBook");
                        privilegeEntity.setHasAddressBook(hasAddressBook);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return privilegeEntity;
    }
}
