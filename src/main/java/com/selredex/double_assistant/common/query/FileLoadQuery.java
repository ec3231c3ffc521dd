/*
 * Downloads a URL into a cache directory through AQuery and reuses a file already cached for that
 * URL. The directory is given either as a path or as a CacheType.Cache that CacheFileManager turns
 * into a path. The caller gets the file through FileCallBack: at once on a cache hit, or later
 * from AQuery's callback after a download.
 */
package com.selredex.double_assistant.common.query;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.selredex.double_assistant.common.CacheFileManager;
import com.selredex.double_assistant.common.CacheType;

import java.io.File;

/**
 * 封装aquery的下载文件方法
 */
public class FileLoadQuery {
	
	private static final String TAG = FileLoadQuery.class.getSimpleName();
	
	private AQuery ajaxQuery;
	
	public FileLoadQuery(AQuery ajaxQuery) {
		super();
		this.ajaxQuery = ajaxQuery;
	}
	
	public AbstractAQuery<?> getAbstractAQuery(){
		return ajaxQuery;
	}

	/**
	 * { 下载文件 }  
	 *
	 * @param fileUrl
	 * @param cont_path
	 * @param fileCallBack
	 */
	public void downFile(String fileUrl , String cont_path , final FileCallBack fileCallBack){
		try {			
			File file = new File(cont_path);
			// Creates the directory tree if it is missing, so the cache lookup and the download
			// target have a parent directory.
			if(!file.exists()) file.mkdirs();
			// cache:内容的缓存路径，file:下载的文件生成的路径(内容的缓存路径)  
			File cache = AQUtility.getExistedCacheByUrl(file,fileUrl);
			// On a cache hit the callback runs at once on the calling thread and no request is
			// sent.
			if (cache != null) {
				if(fileCallBack != null) fileCallBack.callback(cache);
			} else {
				File saveFile = AQUtility.getCacheFile(file,fileUrl);
				AjaxCallback<File> callback = new AjaxCallback<File>() {
					@Override
					public void callback(String url, File object, AjaxStatus status) {
						// Only the file object is passed on; the AjaxStatus and URL are dropped.
						if(fileCallBack != null) fileCallBack.callback(object);
					}	
				};
				ajaxQuery.download(fileUrl, saveFile, callback);
			} 
		}catch (Exception e) {
			// Exceptions are printed, not rethrown; if one happens before the callback runs, the
			// caller is never notified.
			e.printStackTrace();
		}		
	}
	
	public void downFile(String fileUrl, CacheType.Cache cache, final FileCallBack fileCallBack){
		try{
			// Turns the cache category into a directory path and delegates to the path-based
			// overload; errors from this lookup are printed as well.
			String cont_path = CacheFileManager.getInstance(null).getCacheDir(cache);
			downFile(fileUrl, cont_path, fileCallBack);
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
}
