/*
 * Downloads one file over HTTP to a local path as a Runnable and reports each stage to an optional
 * IFileDownLoad listener: start, percent changes, errors and completion. run picks a whole-file
 * mode, which buffers the body in memory and writes it once, or a resume mode, which appends to
 * the existing file using a Range request. A file received to its full length is post-processed. A
 * "tw" key unzips it; any other key passes it through AndroidCode with the device id. cancelTask
 * from another thread sets the volatile stop flag, which both read loops poll between chunks.
 */
package com.bratevel.common.download;

import android.content.Context;
import android.util.Log;

import com.android.dooland.AndroidCode;
import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.phone.des.DES;
import com.bratevel.phone.util.CommonBaseUtil;
import com.bratevel.common.handler.ZipFileHandler;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.util_library.FileSizeUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class FileDownLoad implements Runnable{
	/**
	 * In seconds; getHttpURLConnection multiplies it by 1000 for both the connect and read
	 * timeouts, so 40 gives 40000 ms.
	 */
	private int timeOut;
	private String key;
	private String fileName;
	private String url;
	private boolean isNeedDown;
	private volatile boolean isStop;
	private boolean isResume;
	/**
	 * Set to 1 while run is executing and back to 0 afterwards; isNotDoTaskIng reads it.
	 */
	private int doTaskIng = 0;
	private IFileDownLoad idown;
	private Context mContext;

	/**
	 * This constructor uses the URL as given, while the full constructor DES-decrypts its URL
	 * first.
	 */
	public FileDownLoad(Context mContext, String url, String fileName){
		this.mContext = mContext;
		this.key = "001";
		this.fileName = fileName;
		this.isResume = false;
		this.timeOut = 40;
		this.setIsStop(false);
		this.setIsNeedDown(true);
		this.doTaskIng = 0;
		this.url = url;
	}
	
	/**
	 * Constructor
	 * @param url 请求地址
	 * @param key 	key
	 * @param fileName 保存路径
	 * @param isResume 是否断点续传
	 * @param timeOut 超时时间，超过规定时间不再请求，此值单位为秒
	 */
	public FileDownLoad(Context mContext,String key, String url, String fileName,boolean isResume,int timeOut){
		this.mContext = mContext;
		this.key = key;
		this.fileName = fileName;
		this.isResume = isResume;
		this.timeOut = timeOut;
		this.setIsStop(false);
		this.setIsNeedDown(true);
		this.doTaskIng = 0;
		this.url= DES.decryptDES(url);
		Log.e("mg", "fileName:   " + fileName + "   url:"+this.url);
	}
	public void cancelTask(){
		// After cancelTask, getNeedDown returns false, and the running loop stops before its next
		// read.
		setIsStop(true);
		setIsNeedDown(false);
	}
	
	public void setIFileDownLoad(IFileDownLoad idown){
		this.idown=idown;
	}
	
	public void setIsNeedDown(boolean isNeedDown) {
		this.isNeedDown = isNeedDown;
	}
	
	public void setIsStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	public boolean getNeedDown(){
		return isNeedDown;
	}
	
	/**
	 * run always ends with isStop true, so this returns false once a download has finished, failed
	 * or been stopped.
	 */
	public boolean getTaskStatus(){
		return !isStop;
	}
	
	public String getKey(){
		return key;
	}
	
	public boolean isNotDoTaskIng(){
		return  doTaskIng == 0;
	}

	@Override
	public void run() {
		doTaskIng = 1;
		ConstantUtil.creatFile(fileName);
		if (isResume) {
			downResumeFile();
		}else{
			downNormalFile();
		}
		doTaskIng = 0;
	}
	
	public void downNormalFile(){
		startTask();
		HttpURLConnection urlconnection =null;
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bis=null;
		long fileLength = 0,temp=0,currsize = 0;
		int progress = 0,tprogress=-1;
		String tsize =null;
		boolean decode = false;
		try {
			/*
             * 1、把网络读到的数据放到内存一块
             * 2、由内存输出到本地
             * 
             * 如果用FileOutputStream写数据，读一点写一点效率低
             */
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			// The read buffer is 1 MiB, and the whole body collects in baos before the single
			// write below, so memory use grows with file size.
			byte[] buf=new byte[1024*1024*1];
			int len=0;
			urlconnection = getHttpURLConnection(url);
			fileLength = urlconnection.getContentLength();
			fileOutputStream =new FileOutputStream(fileName);
			bis=new BufferedInputStream(urlconnection.getInputStream());
			// isStop is checked before each read, so a cancel takes effect between chunks. The
			// bytes read so far are still written to the file below.
			while((!isStop)&&(len=bis.read(buf))!=-1){
				baos.write(buf, 0, len);
				currsize += len;
				temp +=len;
				progress = getProgress(currsize, fileLength);
				tsize = transitionSize(temp, fileLength);
				// The listener is called only when the integer percent changes: a 10 MiB body read
				// in 1 MiB chunks reports 10, 20, and so on up to 100.
				if (progress!=tprogress) {
					loadprogress(key, progress, tsize);
				}
				tprogress = progress;
			}
			if (temp >= fileLength) {
				decode = true;
			}
			fileOutputStream.write(baos.toByteArray());//写入文件 
            fileOutputStream.flush();
            bis.close();
            fileOutputStream.close();
            // 已停止的任务不再解密也不回调完成
            if (isStop) {
            	// Returning inside try still runs the finally block, but it skips the decrypt and
            	// completion steps after it.
            	return;
            }
            if (temp < fileLength) {
            	// A body shorter than Content-Length is reported with the last size string, and
            	// the completion check below then stays false.
            	loaderror(tsize);
            }
		} catch (Exception e) { 
			e.printStackTrace();
			loaderror((e!=null)?e.getMessage():null);
		} finally {
			if (bis!=null) {
				try { bis.close(); } catch (Exception ignored) { }
			}
			if (fileOutputStream!=null) {
				try { fileOutputStream.close(); } catch (Exception ignored) { }
			}
			if (urlconnection!=null) {
				urlconnection.disconnect();
			}
			// isStop is forced true on every path, so getTaskStatus reports the task as not
			// running afterwards.
			isStop=true;
		}
		if(decode){
			decryptPTPFile(key);
		}
		if (fileLength <= temp) {
			complateTask();
		}
	}

	private void loaderror(String e){
		if(idown !=null){
			idown.loaderror(this,e);
		}
		// Any error also marks the task as no longer needed.
		setIsNeedDown(false);
	}
	
	private void complateTask() {
		if(idown !=null){
			idown.complateTask(this);
		}
		
	}
	
	private void loadprogress(String key, int progress, String size) {
		if(idown !=null){
			idown.getprogress(key, progress, size);
		}
		
	}

	private void startTask(){
		if(idown !=null){
			idown.prepareTask(this,key);
		}
	}
	
	  public void downResumeFile()
	  {
		HttpURLConnection urlconnection = null;
	    startTask();
	    RandomAccessFile randomFile = null;
	    InputStream inputStream = null;
	    byte[] buffer = new byte[1024 * 1024];
	    int len = -1;
	    long fileSize = 0,temp = 0,fileStart = 0;
	    int progress = 0,tprogress=-1;
	    String tsize = null;
	    boolean decode = false;
	    try
	    {
	    	if (!BitmapLoadUtil.isAllowDown(mContext)) {
	    		// When downloading is not allowed, the bare exception is caught below and reported
	    		// with a null size, since tsize is still unset.
	    		throw new Exception();
	    	}
	    	randomFile = new RandomAccessFile(new File(fileName), "rw");
		    // The bytes already on disk set the resume offset: 300 bytes give a Range of
		    // "bytes=300-" and the write position 300.
		    fileStart = randomFile.length();
		    fileSize = randomFile.length();
		    randomFile.seek(fileStart);
		    Log.e("mg", "fileStart : " + fileStart);  //得到当前文件的大小
	    	urlconnection = getHttpURLConnection(url);
	    	urlconnection.setRequestProperty("User-Agent", "NetFox"); 
	        String sProperty = "bytes=" + fileStart + "-"; 
	        urlconnection.setRequestProperty("RANGE", sProperty);  //设置断点续传的请求起点
	        inputStream = urlconnection.getInputStream();
	        // A 200 answer to a Range request means the server is sending the whole file, so the
	        // local file is truncated and the counters restart from 0.
	        if (fileStart > 0 && urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	randomFile.setLength(0);
	        	randomFile.seek(0);
	        	fileStart = 0;
	        	fileSize = 0;
	        }
	        temp = fileStart;
	        // A negative Content-Length means the size is unknown: the loop then reads to the end
	        // and the size follows what has been written.
	        boolean noLength = urlconnection.getContentLength() < 0;
	        // The total is the bytes on disk plus what the server still sends, for example 300 +
	        // 700 = 1000.
	        fileSize += urlconnection.getContentLength();	  //总大小
	        if(fileStart<=fileSize || noLength){
	        	  while(!isStop&&(len=inputStream.read(buffer))!=-1){
	   	         randomFile.write(buffer, 0, len);
	   	         temp +=len;
	   	         if (noLength) {
	   	        	 fileSize = temp;
	   	         }
	   	         progress = getProgress(temp, fileSize);
	   	        tsize = transitionSize(temp, fileSize);
	   	         // Progress above 100 means the server sent more than it announced, and reading
	   	         // stops there.
	   	         if(progress>100){
	   	        	 break;
	   	         }
	   	         if (progress!=tprogress) {
					loadprogress(key, progress, tsize);
	   	         }
	   	        tprogress = progress;
	   	      }
	 	        if (temp >= fileSize) {
					decode = true;
				}else{
					// A cancelled download also ends here short of fileSize, so it is reported as
					// an error before the stop check below returns.
					loaderror(tsize);
				}
	 	        Log.e("mg", "stop..."+"progress" + progress);
	        }else{
	        	tsize = transitionSize(fileSize, fileSize);
	        	loadprogress(key, 100, tsize);
	        }
	        inputStream.close();
   	      	randomFile.close();
   	      	// 已停止的任务不再解密也不回调完成
   	      	if (isStop) {
   	      		return;
   	      	}
	    } catch (Exception e)
	    {
	      e.printStackTrace();
	      loaderror(tsize);
	    }
	    finally
	    {
	      if (inputStream != null) {
	    	  try { inputStream.close(); } catch (Exception ignored) { }
	      }
	      if (randomFile != null) {
	    	  try { randomFile.close(); } catch (Exception ignored) { }
	      }
	      if (urlconnection != null) {
			urlconnection.disconnect();
	      }
	      isStop=true;
	    }
	    Log.w("mg", "decode :  "+decode);
	    if (decode) {
			decryptPTPFile(key);
		}
	    // Completion is reported only when the bytes counted reached the expected total.
	    if (fileSize <= temp) {
			complateTask();
		}
	    Log.w("mg", "thread..over");
	  }

	private void decryptPTPFile(String key) {
		// A "tw" key is unzipped into a directory derived from that key. Any other key goes
		// through AndroidCode only when a device id is available, and the result of optp is only
		// logged.
		if (key.startsWith("tw")) {
			handlerTwDecryPt(key);
		}else{
			String filePath = fileName;
			AndroidCode androidCode = AndroidCode.getInstance();
			String udid = CommonBaseUtil.getUdid(mContext);
			if (udid != null) {
				String prd = androidCode.os(udid);
				String pbd = androidCode.gs();
				long k = androidCode.optp(filePath, pbd, prd);
				Log.e("mg", "flag  : "+k );
			}
		}
	}

	private void handlerTwDecryPt(String key) {
		ZipFileHandler.unZip(fileName, ConstantUtil.getArtcleFileZipDir(key));
	}

	/**
	 * Simulates a download without the network: progress goes from 0 to 99 with a sleep of key ×
	 * 200 ms per step, so key "001" takes about 20 seconds. A non-numeric key throws inside the
	 * try and is reported as an error. Completion fires only if the loop reached 99 without being
	 * stopped.
	 */
	public void testDown() {
		int tmp = 0;
		startTask();
		try {
			if (isStop) {
				return;
			}
			for (int i = 0; i < 100; i++) {
				loadprogress(key, i, i/100f+"");
				Thread.sleep(Integer.valueOf(key) * 200);
				if(isStop){
					break;
				}
				tmp = i;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaderror((e!=null)?e.getMessage():null);
		} finally {
			isStop = true;
		}
		if (tmp==99) {
			complateTask();
		}
		Log.w("mg", "thread..over");
	}
	
	/**
	 * 获取进度
	 * @return 进度
	 */
	private int getProgress(long downSize, long fileLength) {
		// The float ratio is truncated, so 512 of 1024 gives 50. A total of 0 gives 0 before any
		// bytes arrive, since NaN casts to 0, and Integer.MAX_VALUE once bytes arrive.
		return (int) ((downSize * 1.0f / fileLength) * 100);
	}
	
	private HttpURLConnection getHttpURLConnection(String url) throws Exception {
		URL myurl = new URL(url);
		HttpURLConnection httpConnect = (HttpURLConnection) myurl.openConnection();
		httpConnect.setConnectTimeout(timeOut * 1000);
		httpConnect.setReadTimeout(timeOut * 1000);
		return httpConnect;
	}
	
	/**
	 * 文件大小字符串转换
	 * @param curr 当前大小
	 * @param total 总大小
	 * @return
	 */
	public String transitionSize(long curr,long total){
		return FileSizeUtil.transitionSize(curr, total);
	}

	/**
	 * Zero is handled separately because the "#.0" pattern would print it as ".0". Other sizes
	 * pick the unit by threshold: 500 gives "500.0 B" and 1536 gives "1.5 K".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.0");
		String fileSizeString;
		if(fileS==0){
			fileSizeString="0.0 K";
		}else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + " B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + " K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + " M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + " G";
		}
		return fileSizeString;
	}
	
	/**
	 * Calls arrive in the order prepareTask, getprogress for each percent change, then loaderror
	 * or complateTask. getprogress receives the percentage in its bytes parameter.
	 */
	public interface IFileDownLoad{
		void prepareTask(FileDownLoad mDownLoad,String key);
		void complateTask(FileDownLoad mDownLoad);
		void loaderror(FileDownLoad mDownLoad, String error);
		void getprogress(String key,int bytes,String size);
	}
}
