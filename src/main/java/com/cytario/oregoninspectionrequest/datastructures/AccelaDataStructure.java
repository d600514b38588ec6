package com.cytario.oregoninspectionrequest.datastructures;

import android.content.Context;

import com.cytario.oregoninspectionrequest.Common;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public class AccelaDataStructure implements Serializable //Base data structure, subclasses inherit the cloning method
{
	//Deep copy made by serializing to a temporary file and reading it back
	public Object clone(Context context)
	{
		try
		{ 
			// A random UUID in the file name keeps separate clones from sharing a file. Any
			// exception yields null, so callers must check the result.
			String pathToTempFile=context.getFilesDir().getAbsolutePath()+"/"+"temp"+UUID.randomUUID().toString()+".bin";
			
			Common.serialize(this,pathToTempFile);
			Object clonedObject=Common.deSerializeObject(pathToTempFile);
			File tempFile=new File(pathToTempFile);
			
			if(tempFile.exists())
				tempFile.delete();

			return clonedObject;
		}
		catch(Exception e)
		{ 
			return null; 
		} 
	}
}
