/*
 * Immutable holder for the logging setup: the application, base URL, game id, debug flag and
 * result callback. It is built through the nested Builder and read by the handler and the
 * factory's parts. The handler later checks the game id and the callback; nothing is checked at
 * build time.
 */
package com.gg.sdk.event.log;

import android.app.Application;

import com.gg.sdk.event.log.callback.IGGEventLogCallback;

public class GGLogEventConfig
{
	Application context;
	String baseUrl;
	String gameId;
	boolean debug;
	IGGEventLogCallback callback;

	/**
	 * Package-private, so code outside this package must go through Builder.
	 */
	GGLogEventConfig( Application context, String baseUrl, String gameId, boolean debug, IGGEventLogCallback callback )
	{
		this.context = context;
		this.baseUrl = baseUrl;
		this.gameId = gameId;
		this.debug = debug;
		this.callback = callback;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public IGGEventLogCallback getCallback()
	{
		return callback;
	}

	public Application getContext()
	{
		return context;
	}

	public String getGameId()
	{
		return gameId;
	}

	public boolean isDebug()
	{
		return debug;
	}

	public static class Builder
	{
		private Application context;
		private String baseUrl;
		private String gameId;
		private IGGEventLogCallback callback;
		private boolean debug;

		/**
		 * Any field that was never set is passed as null, or as false for debug. A missing game id
		 * only shows up when onStats logs "gameId is empty" and drops the event.
		 */
		public GGLogEventConfig build()
		{
			return new GGLogEventConfig( context, baseUrl, gameId, debug, callback );
		}

		public Builder setBaseUrl( String baseUrl )
		{
			this.baseUrl = baseUrl;
			return this;
		}

		public Builder setCallback( IGGEventLogCallback callback )
		{
			this.callback = callback;
			return this;
		}

		public Builder setContext( Application context )
		{
			this.context = context;
			return this;
		}

		public Builder setDebug( boolean debug )
		{
			this.debug = debug;
			return this;
		}

		public Builder setGameId( String gameId )
		{
			this.gameId = gameId;
			return this;
		}
	}
}
