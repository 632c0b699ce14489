// Stand-in for an Android FFmpeg library's execute handler (scrambled names): a() on start,
// b(String) for each output line, a(String) on success or c(String) on failure with the whole
// output, then b() when the command has finished. All are called on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
	void a();

	void b(String line);

	void c(String failure);

	void a(String success);

	void b();
}
