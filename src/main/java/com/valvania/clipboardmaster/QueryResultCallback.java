/*
 * Handles the result of a Drive query for the backup file. On success it first asks Drive to sync,
 * then takes the first match not in the trash and stores its encoded id in the shared manager. It
 * then starts an upload or a download according to the manager's sync mode, or sends a status code
 * through the manager's handler. The manager field must be set before the callback runs, because
 * every path reads it. The sync callback runs later and may clear the manager's client while this
 * method carries on.
 */
package com.valvania.clipboardmaster;

import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;

@SuppressWarnings("ALL")
class QueryResultCallback implements ResultCallback<DriveApi.MetadataBufferResult>
{
	/**
	 * Shared state holder; this callback reads and writes its client, file id, sync flag and
	 * status handler.
	 */
	DriveBackupManager manager;
	@Override
	public void onResult(DriveApi.MetadataBufferResult result)
	{
		boolean isfound = false;
	    // A failed query only logs: no task is started and no status message is sent.
	    if (!result.getStatus().isSuccess())
	    {
	        // Handler error with resolution.
	        Log.e(manager.logTag, "Query: error !" + result.getStatus().getStatusMessage());
	        return;
	    }
	    else
	    {
	    	// The sync request is asynchronous, so the lines below run without waiting for its
	    	// outcome.
	    	Drive.DriveApi.requestSync(manager.driveClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>()
	            {
	                public void onResult(com.google.android.gms.common.api.Status status)
	                {
	                    if (status.isSuccess())
	                    {
	                        manager.needsSync = false;
	                        if (manager.debugEnabled)
	                    	{
	                    		Log.e(manager.logTag, "requestSync success:"+status.getStatusMessage());
	                    	}
	                    }
	                    else
	                    {
	                    	if (manager.debugEnabled) Log.e(manager.logTag, "requestSync error:"+status.getStatusMessage());
	                    	// On sync failure the client is disconnected and the shared reference
	                    	// cleared, so later users of the manager see no client.
	                    	manager.driveClient.disconnect();
	                    	manager.driveClient = null;
	                    }
	                }
	            });
	    	// Found a files...
	    	if (result.getMetadataBuffer().getCount() > 0)
	    	{
	    		// Maybe more than one files,
	    		// so we check whether file is trash.
	        	for (int n = 0; n < result.getMetadataBuffer().getCount(); n++)
				{
					// Only the first live entry counts. With entries [trashed, live, live], index
					// 1 is chosen and the loop breaks.
					if (!result.getMetadataBuffer().get(n).isTrashed())
					{
						// get file id
						manager.driveFileId = result.getMetadataBuffer().get(n).getDriveId().encodeToString();
						// If every entry is trashed, isfound stays false and the file is treated
						// as absent.
						isfound = true;
						if (manager.debugEnabled)
						{
							Log.e(manager.logTag, "==========================================================");
							Log.e(manager.logTag, " File found and not in trash, ready to download or update ");
							Log.e(manager.logTag, "==========================================================");
							Log.e(manager.logTag, "Modified date:" + result.getMetadataBuffer().get(n).getModifiedDate()+
									", web:"+result.getMetadataBuffer().get(n).getModifiedDate().getTime()+
									", local:");
						}
						break;
					}
				}
	    	}
	    	else
	    	{
	    		if (manager.debugEnabled) Log.e(manager.logTag, "file not found...");
	    		isfound = false;
	    	}
	    	// The id has already been copied out as a string, so the buffer can be released before
	    	// the tasks start.
	    	result.getMetadataBuffer().release();
	    	// Start backup or restore while the client is connected
	    	if (manager.driveClient.isConnected())
	    	{
	    		// Backup not found gives a creating upload (true); backup found gives an updating
	    		// upload (false) plus msgQuerying. Restore not found sends msgNotFound; restore
	    		// found starts a download.
	    		switch (manager.syncMode)
				{
				case DriveBackupManager.modeBackup:
				{
					if (!isfound)
					{
						// first backup ?
						manager.new UploadTask().execute(true);
						if (manager.debugEnabled) Log.e(manager.logTag, "First backup,\nCREATE and UPLOAD it !");
					}
					else
					{
						// update file
						manager.new UploadTask().execute(false);
						// Show upload status
						Message message = new Message();
	                	message.arg1 = DriveBackupManager.msgQuerying;
	                	manager.statusHandler.sendMessage(message);
	                	if (manager.debugEnabled) Log.e(manager.logTag, "DB found, UPLOAD IT !");
					}
				}
				break;
				
				case DriveBackupManager.modeRestore:
				{
					if (!isfound)
					{
						// Show found status
						Message message = new Message();
	                	message.arg1 = DriveBackupManager.msgNotFound;
	                	manager.statusHandler.sendMessage(message);
	                	if (manager.debugEnabled) Log.e(manager.logTag, "First run?\nDB not found !");
					}
					else
					{
						// Download from server
						manager.new DownloadTask().execute(false);
						if (manager.debugEnabled) Log.e(manager.logTag, "DB found, DOWNLOAD IT !");
					}
					
				}
				break;
				}
			}
	    	else
	    	{
	    		// Show found status
	            Message message = new Message();
	            // When disconnected, this status is sent whatever the sync mode.
	            message.arg1 = DriveBackupManager.msgUnableConnect;
	            manager.statusHandler.sendMessage(message);
	    	}
	    }
	}
}
