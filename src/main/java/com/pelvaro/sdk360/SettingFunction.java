/*
 * Switches one Deb log level on or off from a name and a boolean. args[0] names the flag, such as
 * "Deb.isLogE", and args[1] gives its new value. Unknown names are logged as errors and change
 * nothing.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SettingFunction implements FREFunction
{
	// 设置
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			String name = args[0].getAsString();
			if ("Deb.isLogD".equals(name))
			{
				Deb.isLogD = args[1].getAsBool();
			} else if ("Deb.isLogE".equals(name))
			{
				Deb.isLogE = args[1].getAsBool();
			} else if ("Deb.isLogW".equals(name))
			{
				Deb.isLogW = args[1].getAsBool();
			} else
			{
				Deb.e("setting", "参数错误！"+name);
			}
		} catch (Exception ex)
		{
			Deb.e("Setting", ex.toString());
		}
		return null;
	}
}
