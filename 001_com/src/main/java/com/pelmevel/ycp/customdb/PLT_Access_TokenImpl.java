package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Access_Token;

/**
 * Adds no behaviour; all persistence logic comes from PLT_Access_Token.
 */
public class PLT_Access_TokenImpl extends PLT_Access_Token {

}
