/*
 * Holds Bioland constants: the two service and characteristic UUID sets, with the same values the
 * manager declares, and fixed hex command frames. Each SENDSTR frame begins with the 5A 0A prefix
 * and a command byte matching its name, as in getSendHex, but the remaining bytes are fixed rather
 * than taken from the clock.
 */
package com.zennotia.blemeasure.bioland;

public class Contast {

    public static String GATT_SERVICE_PRIMARY = "00001000-0000-1000-8000-00805f9b34fb";
    public static String GATT_SERVICE_PRIMARYNEW1 = "0000ffb0-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_WRITEABLE = "00001001-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_WRITEABLENEW1 = "0000ffb1-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_READABLE = "00001002-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_READABLENEW1 = "0000ffb2-0000-1000-8000-00805f9b34fb";


    public static final String SENDSTR02 = "5A0A02"+"10"+"05"+"  02"+"0F"+"21"+"3B"+"EA"+"";
    public static final String SENDSTR00 = "5A0A00"+"10"+"05"+"02"+"0F"+"21"+"3B"+"E8"+"";
    public static final String SENDSTR01 = "5A0A01"+"10"+"05"+"02"+"0F"+"21"+"3B"+"E9"+"";
    public static final String SENDSTR03 = "5A0A03"+"10"+"05"+"02"+"0F"+"21"+"3B"+"EB"+"";
    public static final String SENDSTR05 = "5A0A05"+"10"+"05"+"02"+"0F"+"21"+"3B"+"ED"+"";

    public static final String SENDSTR05_v1 = "5A0B050E0B080C12A90000";


}
