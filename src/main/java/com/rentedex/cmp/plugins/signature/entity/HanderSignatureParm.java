/*
 * Carries the popup settings read from the plugin JSON; fields left unset keep these defaults,
 * including a 100x100 size.
 */
package com.rentedex.cmp.plugins.signature.entity;

public class HanderSignatureParm {
    public int width = 100;

    public int height = 100;

    public String signatureListUrl = "";

    public String signaturePicUrl = "";

    public boolean hasSignetures = false;
    
    public String currentOrgName = "";

    public String currentOrgID = "";

    public String affairId = "";
}
