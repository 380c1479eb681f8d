/*
 * Groups status, acknowledgement, reply, result and error codes as public static ints, plus a
 * retry counter for each instance.
 */
package com.selvotia.hdos.serial;

public class SerialUtils
{
	/**
	 * None of these fields is final, so any code can reassign them. Groups also share values:
	 * statusCodeA and replyCodeY are both -11, so a bare int cannot show which group it came from.
	 */
	public static int statusCodeA = -11;
	public static int statusCodeB = -12;
	public static int statusCodeC = -13;
	public static int statusCodeD = -14;
	public static int statusCodeE = -15;
	public static int statusCodeF = -16;
	public static int statusCodeG = -17;
	public static int statusCodeH = -18;
	public static int statusCodeI = -19;
	public static int statusCodeJ = 0x00;

	public static int ackCodeK = -28;
	public static int ackCodeS = -40;

	public static int ackCodeL = -27;
	public static int ackCodeM = -26;
	public static int ackCodeN = -25;

	public static int ackCodeT = 0x00;
	public static int ackCodeO = -24;
	public static int ackCodeP = -23;
	public static int ackCodeQ = -22;
	public static int ackCodeR = -21;

	public static int replyCodeY = -11;
	public static int replyCodeZ = -12;

	public static int resultCodeU = -1;
	public static int resultCodeV = -2;
	public static int resultCodeW = -3;
	public static int resultCodeX = -4;

	/**
	 * These repeat statusCodeC to statusCodeE, -13 to -15.
	 */
	public static int errorCodeUpperA = -13;
	public static int errorCodeUpperB = -14;
	public static int errorCodeUpperC = -15;

	/**
	 * Each SerialUtils object keeps its own count, starting at 0.
	 */
	public int retryCount = 0;

}
