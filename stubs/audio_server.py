#!/usr/bin/env python3
"""Stand-in for the audio server, which can't be had here.

Serves the archive of the pronunciation clips that CheckSoundDownloaded downloads: a zip of the
sound files in stubs/audio/ (made on this machine with espeak-ng and sox), built at start and sent
with its length, at http://localhost:PORT/audio.zip, the address of the audio_url setting.
Usage: python3 stubs/audio_server.py [PORT]   (PORT defaults to 8642)
"""
import http.server, io, os, sys, zipfile

here = os.path.dirname(os.path.abspath(__file__))
buffer = io.BytesIO()
with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as archive:
    for name in sorted(os.listdir(os.path.join(here, "audio"))):
        archive.write(os.path.join(here, "audio", name), name)
ARCHIVE = buffer.getvalue()


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != "/audio.zip":
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/zip")
        self.send_header("Content-Length", str(len(ARCHIVE)))
        self.end_headers()
        self.wfile.write(ARCHIVE)


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
print("audio stand-in on port %d, %d bytes" % (port, len(ARCHIVE)), flush=True)
http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
