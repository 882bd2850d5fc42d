/*
 * Persists log events as files under the app cache directory and replays them into the queue. save
 * writes one file per event. The file name is the Base64 of the event's cache name, and the
 * content is the Base64 of a JSON object holding the game id and a JSON string of the logs. start
 * walks the directory, deletes files whose cache time has passed, rebuilds the rest as LogEvents
 * and enqueues them. delete removes an event's file. Every file operation runs on this class's own
 * scheduler thread, so operations are serialized with respect to each other.
 */
package com.gg.sdk.event.log;

import android.content.Context;
import android.util.Base64;

import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.interfaces.LogEventQueueManager;
import com.gg.sdk.event.log.interfaces.LogEventStore;
import com.gg.sdk.event.log.util.DebugLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LogPackageCache implements LogEventStore
{
	private WeakReference< LogEventQueueManager > receiverRef;
	private File cacheDir;
	private IThreadScheduler scheduler;
	private DebugLogger logger;

	public LogPackageCache( Context context, final LogEventQueueManager receiver )
	{
		this.scheduler = new ThreadSchedulerImp( "a" );
		this.logger = GGLogEventFactory.getLogger();
		this.open( context, receiver );
	}

	@Override
	public void open( Context context, LogEventQueueManager receiver )
	{
		// The receiver is replaced even when context is null; in that case cacheDir keeps any
		// earlier value, and stays null on a first call.
		receiverRef = new WeakReference<>( receiver );
		if( context == null )
			return;
		// Files share one fixed subfolder of the cache directory, so events from all game ids land
		// in the same place.
		cacheDir = new File( context.getCacheDir() + File.separator + "ggEventLogCache" );
		if( !cacheDir.exists( ) )
			cacheDir.mkdirs( );
	}

	@Override
	public void delete( final LogEvent event )
	{
		if( event == null )
		{
			logger.logMessage( "deletePackage -> ggLogEventPackage is null" );
			return;
		}
		scheduler.add( new Runnable( )
		{
			@Override
			public void run( )
			{
				// The name must be the one save used, the event's cache name, or this delete
				// will not find the file.
				String fileName = event.getCacheName( );
				File cacheFile = new File( cacheDir, Base64.encodeToString( fileName.getBytes( ), Base64.DEFAULT ) );
				if( cacheFile.exists( ) )
				{
					try
					{
						cacheFile.delete( );
					}
					catch( Exception e )
					{
						e.printStackTrace( );
					}
				}
			}
		} );
	}

	@Override
	public void start( )
	{
		// When open never received a context, nothing is replayed.
		if( cacheDir == null )
		{
			logger.logMessage( "cacheDir is null" );
			return;
		}
		scheduler.add( new Runnable( )
		{
			@Override
			public void run( )
			{
				// Files that fail at any step are skipped without being deleted, so they are
				// retried on every start.
				for( File cacheFile : cacheDir.listFiles( ) )
				{
					try
					{
						// Reverses the naming used in save. A name that does not start with
						// two numbers throws, and the catch below skips it.
						String cacheName = new String( Base64.decode( cacheFile.getName( ), Base64.DEFAULT ) );
						String [ ] fileName = cacheName.split( "-" );
						long timestamp = Long.parseLong( fileName [ 0 ] );
						long cacheTime = Long.parseLong( fileName [ 1 ] );

						// For example, with timestamp 1000, cache time 25200 and current time
						// 30000 seconds, 29000 exceeds 25200 and the file is deleted. At 26000
						// seconds, 25000 does not exceed it, and the event is replayed.
						if( System.currentTimeMillis( ) / 1000 - timestamp > cacheTime )
							cacheFile.delete( );
						else
						{
							String tempString = null;
							StringBuilder stringBuilder = new StringBuilder( );
							try( BufferedReader reader = new BufferedReader( new FileReader( cacheFile ) ) )
							{
								// Lines are joined with no separator. The breaks are those
								// inserted by Base64.DEFAULT, and decoding does not need them.
								while( ( tempString = reader.readLine( ) ) != null )
									stringBuilder.append( tempString );
							}
							tempString = new String( Base64.decode( stringBuilder.toString( ), Base64.DEFAULT ) );
							JSONObject responseObject = new JSONObject( tempString );
							String gameId = responseObject.optString( "gameID" );
							String logsObject = responseObject.optString( "logs" );
							HashMap< String, String > logs = new HashMap<>( );
							// Logs were stored as a JSON string inside the payload, so they are
							// parsed a second time. Every value comes back as a string.
							JSONObject jsonObject = new JSONObject( logsObject );
							Iterator< String > keys = jsonObject.keys( );
							while( keys.hasNext( ) )
							{
								String key = keys.next( );
								logs.put( key, jsonObject.optString( key ) );
							}
							// The restored event keeps its original timestamp, cache time and file
							// name, so delete maps it back to this same file.
							LogEvent event = new LogEvent( gameId, logs, cacheTime, timestamp );
							event.setCacheName( cacheName );
							// The queue reference is read for each file. If the queue has been
							// collected, the event is dropped but its file is kept.
							LogEventQueueManager receiver = receiverRef.get( );
							if( receiver != null )
								receiver.enqueue( event );
						}
					}
					catch( Exception e )
					{
						e.printStackTrace( );
					}
				}
			}
		} );
	}

	@Override
	public void save( final LogEvent event )
	{
		if( event == null )
		{
			logger.logMessage( "savePackage -> ggLogEventPackage is null" );
			return;
		}
		scheduler.add( new Runnable( )
		{
			@Override
			public void run( )
			{
				String fileName = event.getCacheName( );
				// The same encoding as delete and start, so all three resolve one cache name to
				// one file.
				File cacheFile = new File( cacheDir, Base64.encodeToString( fileName.getBytes( ), Base64.DEFAULT ) );
				try
				{
					HashMap< String, String > logs = event.getLogs( ) ;
					JSONObject jsonObject = new JSONObject( );
					Iterator< Map.Entry< String, String > > e = logs.entrySet( ).iterator( );
					while( e.hasNext( ) )
					{
						Map.Entry< String, String > entry = e.next( );
						jsonObject.put( entry.getKey( ), entry.getValue( ) );
					}
					JSONObject payload = new JSONObject( );
					payload.put( "gameID", event.getGameId( ) );
					// The logs are stored as text, not as a nested object, which is why start
					// parses them twice.
					payload.put( "logs", jsonObject.toString( ) );
					// If the file already exists, the stream below overwrites it, so saving the
					// same event twice leaves a single file.
					cacheFile.createNewFile( );
					try( FileOutputStream fileOutputStream = new FileOutputStream( cacheFile ) )
					{
						// fileName is reused here to hold the encoded file content, not a name.
						fileName = Base64.encodeToString( payload.toString( ).getBytes( ), Base64.DEFAULT );
						fileOutputStream.write( fileName.getBytes( ) );
					}
				}
				catch( Exception e )
				{
					e.printStackTrace( );
				}
			}
		} );
	}
}
