#!/usr/bin/env bash
# Rebuilds the breed database and its placeholder thumbnails in src/main/assets from breeds.sql.
# Needs sqlite3 and python3; the build does not run this, it uses the files committed.
# Each breed gets its own colour (hue from its row id); the main image is a disc (its head-only
# variant a smaller disc), the header image a bar, the gallery photo a triangle, on white; 64 px
# images, the main image's full variant drawn five times as large (320 px, a photo's size).
set -eu
cd "$(dirname "$0")"
assets=../assets
rm -rf "$assets/databases/breeds.db" "$assets/breed_thumbs" && mkdir -p "$assets/databases"
sqlite3 "$assets/databases/breeds.db" < breeds.sql
sqlite3 -separator ' ' "$assets/databases/breeds.db" 'SELECT _id, key FROM breeds' | python3 -c '
import colorsys, os, struct, sys, zlib
def png(path, rgb, inside, scale=1):
    size = 64 * scale
    rows = b"".join(b"\0" + b"".join(bytes(rgb) if inside(x // scale, y // scale) else b"\xff\xff\xff" for x in range(size))
                    for y in range(size))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
for line in sys.stdin:
    row_id, key = line.split()
    rgb = [round(c * 255) for c in colorsys.hls_to_rgb(int(row_id) * 18 % 360 / 360, 0.45, 0.85)]
    base = "../assets/breed_thumbs/role_%s/%s/" + key + "_%s.png"
    png(base % (1, "full_resized", "main"), rgb, lambda x, y: (x - 32) ** 2 + (y - 32) ** 2 <= 28 ** 2, 5)
    png(base % (1, "head_only", "main"), rgb, lambda x, y: (x - 32) ** 2 + (y - 32) ** 2 <= 14 ** 2)
    png(base % (2, "full_resized", "header"), rgb, lambda x, y: 20 <= y < 44)
    png(base % (0, "full_resized", "photo"), rgb, lambda x, y: y >= 4 and abs(x - 32) <= (y - 4) / 2)
'
