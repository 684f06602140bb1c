/*
 * Builds a partner login URL. A comma-separated token of partner id, user id, locale and current
 * time is Blowfish-encrypted, Base64-encoded and put in the token parameter. The demo flag picks
 * the id, the time unit and the host. On failure it logs and returns an empty string.
 */
package com.zalrilio.feapp.util;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradingCentral
{
	private static Logger log = Logger.getLogger(TradingCentral.class.getSimpleName());

	public TradingCentral(String userID, boolean isDemo) 
	{
		this.userID = userID;
		this.isDemo = isDemo;
	}
	
	private String userID;
	private boolean isDemo;
	
	public String getURL()
	{
		String url = "";
		
		try
		{
			TimeZone cityTimeZone = TimeZone.getTimeZone("Europe/London");
			Calendar calendar = Calendar.getInstance(cityTimeZone);
			String userCode = userID;
			if (!isDemo)
			{
				// Live user ids are left-padded with spaces to 10 characters; "4711" gets six
				// spaces, and longer ids are kept as they are.
				while(userCode.length() < 10)
				{
					userCode = " " + userCode;
				}
			}
			
			String token = "";
			if (!isDemo)
			{
				token = "YOUR_PARTNER_ID," + userCode + ",en-GB," + String.valueOf(calendar.getTimeInMillis());
			}
			else
			{
				// Demo tokens use seconds instead of milliseconds and have a space after the
				// locale comma.
				token = "YOUR_DEMO_PARTNER_ID," + userCode + ",en-GB, " + String.valueOf(calendar.getTimeInMillis() / 1000);
			}
			
			byte[] desbyte = Base64.decode("OThQb2wkUXBsbyQkYTc4YQ==");
			if (isDemo)
				desbyte = Base64.decode("OThQb2wkUXBsbyQkYTc4YQ==");
			
			// The key is the first 16 decoded bytes, so the decoded data must be at least that
			// long.
			byte[] key128 = new byte[16];
			for (int i = 0; i < 16; i++) 
			{
				key128[i] = desbyte[i];
			}

			SecretKeySpec skeySpec = new SecretKeySpec(key128, "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(token.getBytes());
			
			if (!isDemo)
			{
				// "+" is escaped as %2B so that query decoding does not turn it into a space.
				url = "https://partner.tradingcentral.example/login.asp?token=" + Base64.encodeBytes(encrypted).replaceAll("[+]", "%2B");
			}
			else
			{
				url = "https://partner-demo.tradingcentral.example/login.asp?token=" + Base64.encodeBytes(encrypted).replaceAll("[+]", "%2B");
			}
			
			// The URL carries the login token, so it is not logged
			log.info("Generated Trading Central URL");
			}
		catch(Exception ex)
		{
			log.log(Level.SEVERE, "Error in generate trading central url", ex);
		}
		return url;
	}

	public String getURLwithChikatLibrary()
	{
		String url = "";
		return url;
	}
}
