/*
 * Extends FileProvider without changes, giving the provider its own class.
 */
package com.zentafen.yssc.utils;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
