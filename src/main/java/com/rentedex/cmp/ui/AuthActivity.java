package com.rentedex.cmp.ui;

/**
 * 验证页面：与 WebViewActivity 相同地加载 "url"（header 为 "auth"），页面通过 CMPAuthPlugin 回传结果并关闭
 */
public class AuthActivity extends WebViewActivity {
}
