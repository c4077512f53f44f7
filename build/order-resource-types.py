#!/usr/bin/env python3
"""Debian's aapt always gives the attr type the id 1, but the committed R.java has array at 0x7f01
and attr at 0x7f02. This swaps the two type ids in resources.arsc inside the given .ap_ file."""
import struct, sys, zipfile

def swap(arsc):
	data = bytearray(arsc)
	header_size = struct.unpack_from('<H', data, 2)[0]
	pos = header_size
	while pos < len(data):
		chunk_type, chunk_header, chunk_size = struct.unpack_from('<HHI', data, pos)
		if chunk_type == 0x0200:
			type_strings = pos + struct.unpack_from('<I', data, pos + 268)[0]
			count = struct.unpack_from('<I', data, type_strings + 8)[0]
			offsets = type_strings + struct.unpack_from('<H', data, type_strings + 2)[0]
			names = [struct.unpack_from('<I', data, offsets + 4 * i)[0] for i in range(count)]
			names[0], names[1] = names[1], names[0]
			struct.pack_into('<%dI' % count, data, offsets, *names)
			inner = pos + chunk_header
			while inner < pos + chunk_size:
				inner_type, _, inner_size = struct.unpack_from('<HHI', data, inner)
				if inner_type in (0x0201, 0x0202) and data[inner + 8] in (1, 2):
					data[inner + 8] = 3 - data[inner + 8]
				inner += inner_size
		pos += chunk_size
	return bytes(data)

path = sys.argv[1]
with zipfile.ZipFile(path) as source:
	entries = [(info, source.read(info)) for info in source.infolist()]
with zipfile.ZipFile(path, 'w') as target:
	for info, content in entries:
		target.writestr(info, swap(content) if info.filename == 'resources.arsc' else content)
