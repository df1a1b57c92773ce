/*
 * Downloads one bean's URL into a working file with an HTTP Range request, then renames that file
 * to the bean's real path. If the bean has no total length, the length is fetched first; a real
 * file whose length doesn't match it is deleted. Every state change is reported through
 * DownLoadClientImpl, and the bean's progress fields are updated as bytes arrive. Whatever the
 * outcome, the finally block closes the streams, shuts the client down and saves the bean,
 * updating the row for its videoId and uid or inserting one.
 */
package com.lanvora.shouji.student.http.download.thread;

import android.database.Cursor;
import android.util.Log;

import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.http.download.universal.DownLoadState;
import com.lanvora.shouji.student.http.download.universal.DownLoadType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.litepal.crud.DataSupport;

public class DownLoadRunnableImpl extends DownLoadRunnable<DownLoadBean>{
	/**
	 * Each read takes up to 1024*20 = 20480 bytes.
	 */
	private final static int BUFFER_SIZE=1024*20;
	public DownLoadRunnableImpl(DownLoadBean video) {
		super(video);
	}
	@Override
	public void run() {
		// A task cancelled before it runs does nothing, not even the final save.
		if(!isCancelled()){
			File realFile=new File(bean.getRealPath());

			RandomAccessFile fos = null;
			BufferedInputStream  bis = null;
			HttpClient httpclient = null;
			byte buf[] = new byte[BUFFER_SIZE];
			try{
				// A negative end position means the length is unknown; a fetch that is still
				// negative reports DOWN_ERROR, and the return still runs the finally block's save.
				long contentLength = bean.getEndPos();
				if(contentLength<0){
					contentLength = getContetnLengteh(bean.getUrl(),client);
					if(contentLength<0){	
						DownLoadClientImpl.getInstance().notifyData(bean, DownLoadState.DOWN_ERROR);
						return;
					}
					bean.setEndPos(contentLength);
					endPos = contentLength;
				}
				if(realFile.exists()){
					// The real file is kept only when its length minus datelen equals
					// contentLength, e.g. contentLength 1000 with datelen 24 keeps a 1024-byte
					// file.
					if(contentLength!=realFile.length()-datelen){
						realFile.delete();							
					}	
				}
				// An already complete file skips the transfer
				if(!realFile.exists()){
					DownLoadClientImpl.getInstance().notifyData(bean, DownLoadState.DOWN_CONNECT);
					// The range start leaves out the bean's date length, e.g. startPos 524 with
					// date length 24 and endPos 1000 gives "bytes=500-1000".
					String contentRange = "bytes=" + (startPos-bean.getDateLen()) + "-" + endPos;
					Header range_header = new BasicHeader("Range", contentRange);
					get.addHeader(range_header);
					if(isCancelled()){
						return;
					}
					httpclient = new DefaultHttpClient();			
					HttpResponse httpResponse = httpclient.execute(get);
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Accepts 206, or 200 only when the range starts at 0, because a 200 carries
					// the whole body from byte zero.
					if(statusCode!=HttpStatus.SC_PARTIAL_CONTENT && !(statusCode==HttpStatus.SC_OK && startPos-bean.getDateLen()==0)){
						throw new IOException("Unexpected status "+statusCode);
					}
					fos = new RandomAccessFile(file, "rw");
					// Writing starts at startPos, which includes the date length that the range
					// start leaves out.
					fos.seek(startPos);
					bis = new BufferedInputStream(httpResponse.getEntity().getContent());
					curPosition=bean.getStartPos();
					// Stops at endPos; a stream that ends before it is an error. Progress is copied
					// into the bean and reported after every chunk.
					while(curPosition < endPos) {
						int len = bis.read(buf, 0, BUFFER_SIZE);
						if(len == -1)
							break;
						fos.write(buf, 0, len);
						curPosition = curPosition + len;
						bean.setCurPos(curPosition);
						bean.setStartPos(curPosition);
						DownLoadClientImpl.getInstance().notifyData(bean, DownLoadState.DOWN_UPDATE);
						Log.e("dltrace", "curPosition,,,"+curPosition+",,,,endPos,,,"+endPos);
					}
					if(curPosition < endPos){
						throw new IOException("Stream ended at "+curPosition+" of "+endPos);
					}
					// The working file takes the final path only once endPos is reached.
					file.renameTo(realFile); 
				}
				// Both the finished transfer and an already complete real file end here, marked as
				// history.
				bean.setCurPos(endPos);
				bean.setStartPos(endPos);
				bean.setDownType(DownLoadType.HISTORY);
				DownLoadClientImpl.getInstance().notifyData(bean, DownLoadState.DOWN_SUC);
			} catch (Exception e) {
				e.printStackTrace();
				// The failure state is chosen in this order: cancelled first, then paused,
				// otherwise error.
				if(isCancelled()){
					DownLoadClientImpl.getInstance().notifyData(bean, DownLoadState.DOWN_CANCEL);
				}else if(isPause){
					DownLoadClientImpl.getInstance().notifyData(bean, DownLoadState.DOWN_PAUSE);
				}else{
					DownLoadClientImpl.getInstance().notifyData(bean, DownLoadState.DOWN_ERROR);
				}
			} finally {
				isFinished = true;
				try {
					if (bis != null)
						bis.close();
					if(fos!=null)
						fos.close();
				} catch (IOException e) {
					// If closing bis threw, fos has not been closed yet, so it is closed here.
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				if(httpclient!=null){
					httpclient.getConnectionManager().shutdown();
				}
				Cursor cursor = DataSupport.findBySQL("select * from "+DownLoadBean.class.getSimpleName()+" where videoId =? and uid=?", bean.getVideoId(),bean.getUid());
				boolean exists = cursor.moveToFirst();
				cursor.close();
				if(exists){
					bean.updateAll("videoId =? and uid=?", bean.getVideoId(),bean.getUid());
				}else{
					bean.save();
				}
			}
		}
	}
}
