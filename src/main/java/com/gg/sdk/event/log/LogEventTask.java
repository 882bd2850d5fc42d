/*
 * Worker-thread task that stamps a log map with the client time, wraps it as a LogEvent, and
 * queues and flushes it through the handler's receiver.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.event.log.interfaces.LogEventQueueManager;

import java.util.HashMap;

class LogEventTask implements Runnable
{
	final GGLogEventHandler handler;
	final HashMap logs;
	final long cacheTime;
	LogEventTask( GGLogEventHandler handler, HashMap logs, long cacheTime )
	{
		this.handler = handler;
		this.logs = logs;
		this.cacheTime = cacheTime;
	}

	@Override
	public void run( )
	{
		long timestamp = System.currentTimeMillis( ) / 1000;
		// This writes into the caller's map itself; for example, 12345678 ms gives client_time
		// "12345".
		logs.put( "client_time", String.valueOf( timestamp ) );
		// A copy of the map goes into the event, so later changes to the caller's map leave it
		// unaffected.
		LogEvent logEvent = new LogEvent( handler.config.getGameId( ), new HashMap<String, String>( logs ), cacheTime, timestamp );
		// receiverRef must already be set by the task onConfig scheduled; if the queue has been
		// collected, the event is dropped silently.
		LogEventQueueManager receiver = handler.receiverRef.get( );
		if( receiver != null )
		{
			receiver.addEvent( logEvent );
			receiver.flush( );
		}
	}
}
