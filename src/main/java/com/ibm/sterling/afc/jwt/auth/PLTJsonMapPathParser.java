/*
 * Walks a parsed JWT claims structure along a delimited path and returns the string found at its
 * end. evaluate splits the path into tokens and passes each one, with the current node, to
 * _evaluate, which steps into a map by key or into a list by a bracketed index. If a step lands on
 * a void value, the walk stops and that value is returned, cast to String. Reaching a string
 * before the tokens run out, or ending on something that is not a string, raises PLTJWTException.
 */
package com.ibm.sterling.afc.jwt.auth;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class PLTJsonMapPathParser
{
    private static final YFCLogCategory _cat = YFCLogCategory.instance(PLTJsonMapPathParser.class);
    /**
     * Fixed at construction; a void path is not rejected here but only when evaluate runs.
     */
    private String path;

    /**
     * Read once when the class loads, with "." as the default; StringTokenizer skips empty tokens,
     * so "user..id" yields the same two tokens as "user.id".
     */
    private static final String TOKENIZE_DELIM = PLTJWTUtil.readProperty("yfs.jwt.defclaimparser.path.delim", ".");

    public PLTJsonMapPathParser(String path)
    {
        this.path = path;
    }

    public String toString()
    {
        return " Parser path:" + this.path;
    }

    public String evaluate(Map<String, Object> claims)
    {
        if (YFCCommon.isVoid(this.path))
        {
            throw new PLTJWTException("user path is missing:" + this.path);
        }

        StringTokenizer tokenizer = new StringTokenizer(this.path, TOKENIZE_DELIM);
        // Starts at the root claims map, and each loop step replaces it with the child selected by
        // the current token.
        Object evalutedObject = claims;
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            // A string reached while tokens remain means the path has more levels than the claims.
            if (evalutedObject instanceof String)
            {
                throw new PLTJWTException("Path too long for the given claims. Path:" + this.path + ", claims:" + claims);
            }
            evalutedObject = _evaluate(token, evalutedObject);
            // Returns early so the caller can treat an absent claim as not found and fall back,
            // rather than failing with a path error.
            if (YFCCommon.isVoid(evalutedObject))
            {
                if (_cat.isDebugEnabled())
                {
                    _cat.debug("Found null or blank for path:" + this.path + ", claims:" + claims);
                }
                return (String) evalutedObject;
            }
        }

        // For example, path "user" against claims {user:{id:"x"}} ends on a map, so it is too
        // short.
        if ((!YFCCommon.isVoid(evalutedObject)) && (!(evalutedObject instanceof String)))
        {
            throw new PLTJWTException("Path too short for the given claims. Path:" + this.path + ", claims:" + claims);
        }

        if (_cat.isDebugEnabled())
        {
            _cat.debug("Found value:" + evalutedObject + " for path:" + this.path + ", claims:" + claims);
        }

        return (String) evalutedObject;
    }

    private Object _evaluate(String token, Object claimObject)
    {
        if ((claimObject instanceof Map))
        {
            Map<String, Object> claimMapObj = (Map) claimObject;
            return claimMapObj.get(token);
        }

        if ((claimObject instanceof List))
        {
            try
            {
                // list elements are addressed by tokens of the form "[index]"
                List<String> claimListObj = (List) claimObject;
                // For token "[3]" this takes the characters from index 1 up to the last "]",
                // giving "3"; a token without "]" or with an out-of-range index throws, and the
                // catch below wraps it.
                String indexStr = token.substring("[".length(), token.lastIndexOf("]"));
                int index = Integer.parseInt(indexStr);
                return claimListObj.get(index);
            }
            catch (Exception e)
            {
                throw new PLTJWTException("Error reading token:" + token + " from list:" + claimObject, e);
            }
        }
        // Reached when an intermediate claim is, for example, a number or boolean.
        throw new PLTJWTException("claimObject must be instance of Map or List.");
    }
}
