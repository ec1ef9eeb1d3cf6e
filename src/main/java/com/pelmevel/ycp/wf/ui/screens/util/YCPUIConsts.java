package com.pelmevel.ycp.wf.ui.screens.util;

/** Names the workflow configuration screens share. */
public interface YCPUIConsts {
}
