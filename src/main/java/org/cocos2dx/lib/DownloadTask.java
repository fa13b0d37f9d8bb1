/*
 * Performs the update download on its own thread, which Function.startDownload starts once. It
 * turns the update description into a list of addresses, each paired with a version code. It then
 * streams them in order into the writable path, advancing Function's static progress counters and
 * rewriting downloadInfo.txt after each chunk. Versions are marked true or false in updateinfo. At
 * the end the progress file is removed and Lua receives "downLoadFinished" on the GL thread.
 */
package org.cocos2dx.lib;

import com.mummy.td.xiyou.Towerdefence;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DownloadTask implements Runnable{

	private final String updateInfo;  //更新信息
	private final int luaFunctionId ;// 回调函数的id

	DownloadTask(String updateInfo , int luaFunctionId)
	{
		this.updateInfo = updateInfo;
		this.luaFunctionId = luaFunctionId;
	}

	@Override
	public void run() {
		try{
			// The total may already have been set by Function's Lua-facing getDownloadFileLength
			// overload. It is measured here only while it is still 0.
			if(Function.fileSize == 0)
			{
				Function.fileSize = Function.getDownloadFileLength(updateInfo);
			}

			final String[] list = updateInfo.split("\n");

			final List<String> addresses = new ArrayList<String>();
			final List<String> versionCodes = new ArrayList<String>();
			Function.downloadTaskStatus = new HashMap<Integer, Boolean>();
			for(int i =0;i<list.length;i++){
				// Each line is version##first##second. For "5##A##notDownload" only A is queued,
				// with version 5. A line with fewer than three fields throws, the outer catch
				// swallows the exception, and no callback is made.
				String eachInfo[] = list[i].split("##");
				if(!eachInfo[1].equals("notDownload")){
					addresses.add(eachInfo[1]);
					Function.downloadTaskStatus.put(addresses.size()-1,false);
					versionCodes.add(eachInfo[0]);
				}
				if(!eachInfo[2].equals("notDownload")){
					addresses.add(eachInfo[2]);
					Function.downloadTaskStatus.put(addresses.size()-1,false);
					versionCodes.add(eachInfo[0]);
				}
			}

			for(int i = 0 ; i< addresses.size() ; i++ ){
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				try {
					URL myUrl = new URL(addresses.get(i));

					URLConnection conn = myUrl.openConnection();

					conn.connect();

					bis = new BufferedInputStream(conn.getInputStream());

					// The map was rebuilt above with every index false, so each index is written
					// at most once per run.
					if(!Function.downloadTaskStatus.get(i)) //跳过已处理的下载任务
					{
						Function.downloadTaskStatus.put(i,true);
						// The name keeps the address's last '/', so an address ending in pkg.zip
						// is saved as the writable path plus "/pkg.zip".
						File file = new File(Cocos2dxHelper.getCocos2dxWritablePath()+addresses.get(i).substring(addresses.get(i).lastIndexOf("/")));
						if(!file.exists()) {
							file.createNewFile(); // 如果文件不存在，则创建该文件
						}

						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int len;
						int lastTimeDownload = Function.downLoadFileSize;
						while((len = bis.read(buf)) != -1) {   //每读取一块就写入一次下载进度
							fos.write(buf, 0, len);
							Function.downLoadFileSize += len;
							if(Function.downLoadFileSize > Function.fileSize)
							{
								Function.downLoadFileSize = Function.fileSize;  //避免下载字节大于fileSize
							}
							// For example, 250 of 1000 bytes gives 25. With fileSize 0 the clamp
							// keeps the count at 0, and 0f/0 is NaN, which casts to 0.
							int percentage = (int)((float)Function.downLoadFileSize / Function.fileSize * 100);
							// Holds the bytes added since the previous chunk, so it is at most the
							// 1024-byte buffer.
							int bytesPerHalfSecond = Function.downLoadFileSize - lastTimeDownload;

							//存文件到txt，格式为  已下载大小,总大小,百分比,下载速度
							Function.saveDownloadInfo(Function.downLoadFileSize , Function.fileSize,percentage,bytesPerHalfSecond);
							lastTimeDownload = Function.downLoadFileSize;
						}
						Function.changeUpdateInfo(versionCodes.get(i),"true");
					}
				} catch (MalformedURLException e) {
					// A malformed address is only logged, and the loop moves on without touching
					// updateinfo.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Function.changeUpdateInfo(versionCodes.get(i),"false");  //下载失败，该版本未完成，不再下载后面的文件
					break;
				} finally {
					try {
						if(fos != null) fos.close();
						if(bis != null) bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			//下载完文件后删除下载进度文件
			File file = new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/downloadInfo.txt");
			if(file.exists()){
				file.delete();
			}

			//下载完毕回调
			Towerdefence.td_activity.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					// The id is released right after this single call, so it must not be used
					// again.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "downLoadFinished");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
				}

			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
