#!/usr/bin/env python3
"""Writes the plain placeholder PNGs that the SAP backend stand-in serves (www/): one 64x64 icon per tab,
a logo and a site plan used as attachment. Run from anywhere: python3 stubs/standin-data/make-images.py"""
import os, struct, zlib

here = os.path.dirname(os.path.abspath(__file__))

def png(path, width, height, pixel):
	rows = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))
	chunk = lambda kind, data: struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
	data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0)) \
		+ chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with open(path, 'wb') as f:
		f.write(data)

def icon(color):
	# a coloured disc on white
	return lambda x, y: color if (x - 31.5) ** 2 + (y - 31.5) ** 2 < 28 ** 2 else (255, 255, 255)

for name, color in (('PAGE_SEARCH', (33, 102, 172)), ('PAGE_VISIT', (27, 158, 119)), ('PAGE_DOCS', (217, 95, 2)), ('PAGE_ORDERS', (117, 112, 179))):
	png(os.path.join(here, 'www', 'icons', '64x64', name + '.png'), 64, 64, icon(color))
png(os.path.join(here, 'www', 'logo.png'), 200, 60, lambda x, y: (33, 102, 172) if 10 <= y < 50 and 10 <= x < 190 else (255, 255, 255))
# a grid with varying shades, so that it does not compress to almost nothing and is sent in several chunks
png(os.path.join(here, 'www', 'docs', 'site-plan.png'), 48, 36, lambda x, y: (255, 255, 255) if x % 12 == 0 or y % 9 == 0 else ((x * 7 + y * 13) % 256, (x * y) % 256, 200))
