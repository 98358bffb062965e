// Stand-in for the game SDK's AsyncTask: the app only loads this class by name.
package com.syvitia.util;

public class AsyncTask {
}
