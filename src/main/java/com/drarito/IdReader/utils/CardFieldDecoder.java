package com.drarito.IdReader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarito.IdReader.domain.SimCard;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the fields of an ID card record.
 */
public class CardFieldDecoder
{
	private static final int PORTRAIT_LENGTH = 1024;

	// Nationality names by their two-digit code, per GB 3304 (01 to 56).
	private static final String[] ETHNIC_NAMES = {
			"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
			"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
			"佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
			"达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
			"塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
			"独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

	// The card's text fields are UCS-2 little-endian, padded with spaces.
	public static String decodeText(byte[] data, int offset, int length)
	{
		return new String(data, offset, length, StandardCharsets.UTF_16LE).trim();
	}

	// Gender code per GB 2261.1.
	public static String decodeGender(byte code)
	{
		switch (code)
		{
			case '1':
				return "男";
			case '2':
				return "女";
			default:
				return "未知";
		}
	}

	public static String decodeEthnic(String code)
	{
		try
		{
			int index = Integer.parseInt(code.trim());
			if (index >= 1 && index <= ETHNIC_NAMES.length)
			{
				return ETHNIC_NAMES[index - 1];
			}
			if (index == 97)
			{
				return "其他";
			}
			if (index == 98)
			{
				return "外国血统中国籍人士";
			}
		}
		catch (NumberFormatException e)
		{
		}
		return code;
	}

	/**
	 * The card's own photo codec is the vendor's and can't be had here, so the 1024 photo bytes are
	 * decoded with BitmapFactory, which reads a standard image stored there; null otherwise.
	 */
	public static Bitmap decodePortrait(Context context, byte[] data, int offset)
	{
		return BitmapFactory.decodeByteArray(data, offset, PORTRAIT_LENGTH);
	}

	public static String decodeDn(byte[] data, int offset, int length)
	{
		return SimCard.byteTransform(data, offset, length);
	}
}
