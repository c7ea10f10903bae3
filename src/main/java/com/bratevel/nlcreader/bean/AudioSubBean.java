/*
 * Plain data holder for one audio chapter record, with public fields and no behavior. Most values
 * are kept as strings, even sizes, lengths and time. Only collect_num, like_num and play_num are
 * ints. Two pairs of URLs hold high-quality and standard streams.
 */
package com.bratevel.nlcreader.bean;

/**
 * 声音播放实体
 * 
 * 
 */
public class AudioSubBean {
	public String id;
	public String highquality_url1;
	public String standards_url1;
	public String highquality_url2;
	public String standards_url2;
	public String l_id;
	public String chapter;
	public String time_length;
	public String part;
	public String xfile_size;
	public String high_xfile_size;
	public String addtime;
	public String audio_bit_depth;
	public String audio_coding_format;
	public String audio_data_rate;
	public String audio_sample_freq;
	public String channel_format;
	public String chapter_title;
	public int collect_num;
	public String file_format;
	public String file_size;
	public String frame_number;
	public int like_num;
	public int play_num;
	public String video_resolution;
	public String nextUrl;
}
