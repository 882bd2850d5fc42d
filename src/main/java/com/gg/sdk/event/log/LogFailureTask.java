/*
 * Main-thread task that reports a failed upload to the callback with the game id, the request body
 * and the server's error message.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.event.log.callback.IGGEventLogCallback;

class LogFailureTask implements Runnable
{
	final GGLogEventHandler handler;
	final IGGEventLogCallback callback;
	final ResponseData response;
	LogFailureTask( GGLogEventHandler handler, IGGEventLogCallback callback, ResponseData response )
	{
		this.handler = handler;
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run( )
	{
		// Any exception from the callback or from missing response data is printed and swallowed,
		// so it cannot crash the main looper.
		try
		{
			callback.onEventLogFailed( handler.config.getGameId( ), response.getRequestData( ).getBody( ), response.getErrorMsg( ) );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}
	}
}
