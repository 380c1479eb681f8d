package com.selvotia.hdos;

public final class Tool
{
	/**
	 * Returns the input array itself, not a copy, when the range covers all of it. Otherwise
	 * System.arraycopy throws if offset or length goes past the end.
	 */
	public static byte[] copyRange(byte[] data, int offset, int length)
	{
		byte[] result = data;

		// Asking for the whole array skips the allocation, so changes to the result also change
		// data.
		if (offset != 0 || length != data.length)
		{
			result = new byte[length];
			System.arraycopy(data, offset, result, 0, length);
		}

		return result;
	}

	/**
	 * Codes 1 to 56 map to names without the 族 suffix. Any other code gives an empty string, never
	 * null.
	 */
	public static String getEthnicName(int code)
	{
		String name = "";

		switch (code)
		{
		case 1: //汉族
			name = "汉";
			break;
		case 2: //蒙古族
			name = "蒙古";
			break;
		case 3: //回族
			name = "回";
			break;
		case 4: //藏族
			name = "藏";
			break;
		case 5: //维吾尔族
			name = "维吾尔";
			break;
		case 6: //苗族
			name = "苗";
			break;
		case 7: //彝族
			name = "彝";
			break;
		case 8: //壮族
			name = "壮";
			break;
		case 9: //布依族
			name = "布依";
			break;
		case 10: //朝鲜族
			name = "朝鲜";
			break;
		case 11: //满族
			name = "满";
			break;
		case 12: //侗族
			name = "侗";
			break;
		case 13: //瑶族
			name = "瑶";
			break;
		case 14: //白族
			name = "白";
			break;
		case 15: //土家族
			name = "土家";
			break;
		case 16: //哈尼族
			name = "哈尼";
			break;
		case 17: //哈萨克族
			name = "哈萨克";
			break;
		case 18: //傣族
			name = "傣";
			break;
		case 19: //黎族
			name = "黎";
			break;
		case 20: //傈僳
			name = "傈僳";
			break;
		case 21: //佤族
			name = "佤";
			break;
		case 22: //畲族
			name = "畲";
			break;
		case 23: //高山族
			name = "高山";
			break;
		case 24: //拉祜族
			name = "拉祜";
			break;
		case 25: //水族
			name = "水";
			break;
		case 26: //东乡族
			name = "东乡";
			break;
		case 27: //纳西族
			name = "纳西";
			break;
		case 28: //景颇族
			name = "景颇";
			break;
		case 29: //柯尔克孜族
			name = "柯尔克孜";
			break;
		case 30: //土族
			name = "土";
			break;
		case 31: //达斡尔族
			name = "达斡尔";
			break;
		case 32: //仫佬族
			name = "仫佬";
			break;
		case 33: //羌族
			name = "羌";
			break;
		case 34: //布朗族
			name = "布朗";
			break;
		case 35: //撒拉族
			name = "撒拉";
			break;
		case 36: //毛南族
			name = "毛南";
			break;
		case 37: //仡佬族
			name = "仡佬";
			break;
		case 38: //锡伯族
			name = "锡伯";
			break;
		case 39: //阿昌族
			name = "阿昌";
			break;
		case 40: //普米族
			name = "普米";
			break;
		case 41: //塔吉克族
			name = "塔吉克";
			break;
		case 42: //怒族
			name = "怒";
			break;
		case 43: //乌孜别克族
			name = "乌孜别克";
			break;
		case 44: //俄罗斯族
			name = "俄罗斯";
			break;
		case 45: //鄂温克族
			name = "鄂温克";
			break;
		case 46: //德昂族
			name = "德昂";
			break;
		case 47: //保安族
			name = "保安";
			break;
		case 48: //裕固族
			name = "裕固";
			break;
		case 49: //京族
			name = "京";
			break;
		case 50: //塔塔尔族
			name = "塔塔尔";
			break;
		case 51: //独龙族
			name = "独龙";
			break;
		case 52: //鄂伦春族
			name = "鄂伦春";
			break;
		case 53: //赫哲族
			name = "赫哲";
			break;
		case 54: //门巴族
			name = "门巴";
			break;
		case 55: //珞巴族
			name = "珞巴";
			break;
		case 56: //基诺族
			name = "基诺";
			break;
		// 'a' and 'b' are char literals that widen to 97 and 98, so callers must pass the
		// character code, not a digit.
		case 'a':
			name = "其他";
			break;
		case 'b':
			name = "外国血统中国籍人士";
			break;
		default:
			name = "";
			break;
		}

		return name;
	}
}
