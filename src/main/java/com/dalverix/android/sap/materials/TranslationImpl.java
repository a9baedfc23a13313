/*
 * Maps language IDs to translated text for one named item. Keys are lowercased both when stored
 * and when looked up, so lookups ignore case: setTranslation("EN", "Hello") followed by
 * getTranslation("en") returns "Hello". equals compares the name and the table entry by entry,
 * while hashCode relies on the table's own hash.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.sap.shared.options.Translation;

import java.util.Enumeration;
import java.util.Hashtable;

public class TranslationImpl implements Translation
{
	private String name;
	private Hashtable<String, String> translations;

	/**
	 * Creates an instance with an empty table of translations.
	 */
	public TranslationImpl()
	{
		this.translations = new Hashtable<String, String>();
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getTranslation(String languageID)
	{
		// A null languageID throws from toLowerCase; a language with no entry yields null.
		return this.translations.get(languageID.toLowerCase());
	}

	@Override
	public void setTranslation(String languageID, String translation)
	{
		// Storing under the lowercased key keeps put and get in step; a null translation is
		// rejected by Hashtable.put.
		this.translations.put(languageID.toLowerCase(), translation);
	}

	public Hashtable<String, String> getTranslations()
	{
		// Returns the live table, so entries added through it skip the lowercasing and may not be
		// found by getTranslation.
		return this.translations;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((translations == null) ? 0 : translations.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TranslationImpl other = (TranslationImpl) obj;
		if (name == null)
		{
			if (other.name != null)
			{
				return false;
			}
		}
		else if (!name.equals(other.name))
		{
			return false;
		}
		if (translations == null)
		{
			if (other.translations != null)
			{
				return false;
			}
		}
		else
		{
			if (other.translations != null)
			{
				// After the size check, each key's value is compared with the other's; a key
				// missing from the other table makes get return null and the comparison false.
				if (translations.size() != other.translations.size())
				{
					return false;
				}
				for (Enumeration<String> enumer = translations.keys(); enumer.hasMoreElements();)
				{
					String key = enumer.nextElement();
					if (!translations.get(key).equals(other.translations.get(key)))
					{
						return false;
					}
				}
			}
			else
			{
				return false;
			}
		}
		return true;
	}
}
