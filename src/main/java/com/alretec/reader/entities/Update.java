/*
 * Reads app-update details from an XML stream into an Update: version code, version name, download
 * URL and update log. The static parse method walks the document with an Android pull parser,
 * starts a new object at each "android" start tag, and fills it from the child tags it recognises.
 */
package com.alretec.reader.entities;

import android.util.Xml;

import com.alretec.reader.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Update implements Serializable
{

	/**
	 * Used as the input encoding passed to the pull parser in parse.
	 */
	public static final String	UTF8	= "UTF-8";

	public static final String	NODE_ROOT	= "oschina";

	private int					versionCode;

	private String				versionName;
	private String				downloadUrl;

	private String				updateLog;

	public int getVersionCode()
	{
		return versionCode;
	}

	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}

	public String getVersionName()
	{
		return versionName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog()
	{
		return updateLog;
	}

	public void setUpdateLog(String updateLog)
	{
		this.updateLog = updateLog;
	}

	/**
	 * 解析更新信息
	 */
	public static Update parse(InputStream inputStream) throws IOException, Exception
	{
		// Stays null unless an "android" start tag appears, so callers must handle a null return
		// for a document without one.
		Update update = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try
		{
			xmlParser.setInput(inputStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT)
			{
				// getName gives a tag name only on tag events, and the value is only dereferenced
				// inside the START_TAG case.
				String tag = xmlParser.getName();
				switch (evtType)
				{
				case XmlPullParser.START_TAG:
					// Any child tags that come before the first "android" tag are skipped because
					// update is still null. A second "android" tag replaces the object, so only
					// the last block's fields are returned.
					if (tag.equalsIgnoreCase("android"))
					{
						update = new Update();
					} else if (update != null)
					{
						if (tag.equalsIgnoreCase("versionCode"))
						{
							// Passes 0 as the fallback value when the version code text is
							// converted to an int.
							update.setVersionCode(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("versionName"))
						{
							update.setVersionName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("downloadUrl"))
						{
							update.setDownloadUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("updateLog"))
						{
							update.setUpdateLog(xmlParser.nextText());
						}
					}
					break;
				}
				// After nextText the parser sits on the matching end tag, so this next() moves on
				// past it.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e)
		{
			// Malformed XML is only printed, and the method then returns whatever was built so
			// far, which may be a partly filled object or null. IOException still propagates to
			// the caller.
			e.printStackTrace();
		} finally
		{
			// The stream is closed on every exit path, including after an exception, so the caller
			// must not read from it afterwards.
			inputStream.close();
		}
		return update;
	}
}
