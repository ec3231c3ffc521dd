/*
 * A single-method callback that receives the file FileLoadQuery found in cache or downloaded.
 */
package com.selredex.double_assistant.common.query;

import java.io.File;

public abstract interface  FileCallBack{
	public abstract void callback(File file);
}
