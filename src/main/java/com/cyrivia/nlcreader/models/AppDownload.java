package com.cyrivia.nlcreader.models;

/**
 * One downloadable app of AppDownloadListResult; same shape as AppDownload1.
 */
public class AppDownload extends AppDownload1 {
}
