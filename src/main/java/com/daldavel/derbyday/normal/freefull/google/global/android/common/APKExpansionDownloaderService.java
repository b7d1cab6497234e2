/*
 * Supplies the library's DownloaderService with a licensing public key, a salt and the alarm
 * receiver's class name, which the base class reads through these overrides.
 */
package com.daldavel.derbyday.normal.freefull.google.global.android.common;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class APKExpansionDownloaderService extends DownloaderService
{
    public static final String BASE64_PUBLIC_KEY =
        "YOUR_BASE64_PUBLIC_KEY";
    public static final byte[] SALT = new byte[] 
    { 
    	0,0,0,0,0,0,0,0,
    	0,0,0,0,0,0,0,0,
    	0,0,0,0 
    };

    @Override
    public String getPublicKey() 
    {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() 
    {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() 
    {
        // Returns the fully qualified name, so the base service can address
        // APKExpansionAlarmReceiver when it schedules its alarm.
        return APKExpansionAlarmReceiver.class.getName();
    }
}
