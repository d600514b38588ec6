/*
 * Value and text pair read from a JSONObject. Only the keys "value" and "text" are used; others
 * are ignored, and a missing key leaves its field null.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends AccelaDataStructure
{
	private String value;
	private String text;

	public Channel(JSONObject object)
	{
		Iterator<String> keys = object.keys();
		try
		{
			while (keys.hasNext())
			{
				String key = keys.next();
				switch(key)
				{
					case "value":
						this.value=object.getString(key);
						break;
					case "text":
						this.text=object.getString(key);
						break;	
				}
			}	
		} catch (JSONException e)
		{
		}
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
