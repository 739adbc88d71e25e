// Part of the stand-in for the social sign-in and upload service.
package com.jalmelin.app.girlxinh.social;

public class SocialAuthError extends Exception {
}
