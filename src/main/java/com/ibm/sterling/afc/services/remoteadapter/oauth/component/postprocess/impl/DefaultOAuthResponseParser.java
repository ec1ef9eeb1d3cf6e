/*
 * Turns the body of a token-endpoint Response into a DefaultOAuthResponse. execute passes the body
 * to a small character-level JsonParser, which builds a tree of ParsingJsonNode objects. It then
 * reads the access_token, refresh_token, token_type and expires_in children of the returned root.
 * The expiry moment is the DateResolver's current time plus expires_in seconds. A missing access
 * token or expiry, or braces that do not balance, end in MalformattedOAuthResponseException.
 */
package com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.time.DateResolver;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponseParser;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class DefaultOAuthResponseParser implements OAuthResponseParser<Response, OAuthResponse, DefaultOAuthResponseParser.MalformattedOAuthResponseException> {
	public static class MalformattedOAuthResponseException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public MalformattedOAuthResponseException(String message) {
			super(message);
		}
	}
	
	protected static class JsonParser {
		public ParsingJsonNode parse(final String textBlock) {
			// The bottom entry is a root that collects the top-level fields, and it is the only
			// node left when the braces balance.
			final Stack<ParsingJsonNode> elements = new Stack<ParsingJsonNode>();
			elements.push(new ParsingJsonNode());
			boolean buildingKey = true;
			for (int i = 0; i < textBlock.length(); i++) {
				final char c = textBlock.charAt(i);
				switch(c) {
				case '{':
					// An opening brace pushes the node for the first field after it, starting in
					// key mode.
					elements.push(new ParsingJsonNode());
					buildingKey = true;
					break;
				case '}':
					// A closing brace files the open field node under the node beneath it on the
					// stack.
					final ParsingJsonNode node = elements.pop();
					elements.peek().registerChild(node);
					break;
				case ':':
					buildingKey = false;
					break;
				case ',':
					// A comma files the finished field under its parent and opens the next field.
					// For {"access_token":"abc","expires_in":3600}, the opening brace pushes A,
					// which reads its key and value. The comma files A under root and pushes B,
					// and the closing brace files B under root. This leaves only root, with both
					// fields as its children.
					final ParsingJsonNode sibNode = elements.pop();
					elements.peek().registerChild(sibNode);
					elements.push(new ParsingJsonNode());
					buildingKey = true;
					break;
				default:
					// Every other character, quotes and spaces included, goes into the current
					// node's key before a colon and into its value after it; normalize strips
					// quotes and spaces later.
					if (buildingKey) {
						elements.peek().getNameBuilder().append(c);
					} else {
						elements.peek().getValueBuilder().append(c);
					}
					break;
				}
			}
			
			// Any count other than one means the braces did not balance; for example, a missing
			// closing brace leaves two nodes.
			if (elements.size() != 1) {
				_cat.error("Malformatted oauth response received:"   + textBlock);
				throw new MalformattedOAuthResponseException("Unexpected oauth response received");
			}
			
			return elements.peek();
		}
	}
	
	/**
	 * A node of the parse tree: its key and value are filled one character at a time, and its
	 * children are indexed by normalized key.
	 */
	protected static class ParsingJsonNode {
		public ParsingJsonNode() {
			this.key = new StringBuilder();
			this.value = new StringBuilder();
			this.children = new HashMap<String, ParsingJsonNode>();
		}
		
		public ParsingJsonNode getChild(String name) {
			return children.get(name);
		}
		
		public void registerChild(ParsingJsonNode node) {
			// HashMap.put replaces an earlier child that has the same key, so the last occurrence
			// wins.
			children.put(node.getNodeName(), node);
		}

		public String getNodeName() {
			return normalize(getNameBuilder().toString());
		}
		
		public String getNodeValue() {
			return normalize(getValueBuilder().toString());
		}

		public StringBuilder getNameBuilder() {
			return key;
		}
		
		public StringBuilder getValueBuilder() {
			return value;
		}
		
		/**
		 * Trims, then drops one pair of surrounding double quotes. Padded "abc" becomes abc, while
		 * a lone quote character stays because its length is 1.
		 */
		protected String normalize(String original) {
			String normalized = original.trim();
			if (normalized.length() > 1 && 
					normalized.charAt(0) == '\"' && 
					normalized.charAt(normalized.length() -1) == '\"') {
				
				normalized = normalized.substring(1, normalized.length() - 1);
			}
			return normalized;
		}
		
		private final StringBuilder key;
		private final StringBuilder value;
		private final Map<String, ParsingJsonNode> children;
	}
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(DefaultOAuthResponseParser.class);
	/**
	 * JsonParser.parse keeps all its working state in locals, so one instance serves every execute
	 * call.
	 */
	public DefaultOAuthResponseParser(DateResolver dateResolver) {
		this.dateResolver = dateResolver;
		this.parser = new JsonParser();
	}
	
	@Override
	public DefaultOAuthResponse execute(Response input) {
		final ParsingJsonNode  jsonNode = parser.parse(input.getBody());
		final String accessToken   = jsonNode.getChild("access_token") == null ? null : jsonNode.getChild("access_token").getNodeValue();
		final String refreshToken  = jsonNode.getChild("refresh_token") == null ? null : jsonNode.getChild("refresh_token").getNodeValue();
		final String tokenType     = jsonNode.getChild("token_type") == null ? null : jsonNode.getChild("token_type").getNodeValue();
		final String secondsToExpire = jsonNode.getChild("expires_in") == null ? null : jsonNode.getChild("expires_in").getNodeValue();
		// expires_in is read as whole seconds. With getNow() at 1,000,000 ms and "3600", the
		// expiry is 1,000,000 + 3,600,000 = 4,600,000 ms. A value that Long.parseLong rejects,
		// such as 3600.5, throws NumberFormatException before the checks below run.
		final Date   expirationDate   = secondsToExpire == null ? null :  new Date(dateResolver.getNow().getTime() + (Long.parseLong(secondsToExpire) * 1000));
		// Only the access token and the expiry are required; the refresh token and token type may
		// come back null.
		if (accessToken == null) {
			_cat.error("OAuth Response Has Unset Access Token From Response:" + input);
			throw new MalformattedOAuthResponseException("Could not fetch access token");
		} else if (expirationDate == null) {
			_cat.error("OAuth Response Has Unset Expiry Time From Response:" + input);
			throw new MalformattedOAuthResponseException("Could not fetch access token expiry time");
		}

		
		return new DefaultOAuthResponse(accessToken, refreshToken, tokenType, expirationDate);
	}
	
	@Override
	public String toString() {
		return "OAuth Response Parser";
	}

	private final DateResolver dateResolver;
	private final JsonParser parser;
}
