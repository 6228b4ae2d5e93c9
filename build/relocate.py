# Rewrites Kotlin compiler plugin jars built for kotlin-compiler-embeddable (IntelliJ classes
# relocated under org.jetbrains.kotlin.com.intellij) so that the plain compiler that
# kotlin-maven-plugin runs can load them: every constant-pool string loses that prefix.
import struct, sys, zipfile, os

OLD, NEW = b"org/jetbrains/kotlin/com/intellij/", b"com/intellij/"

def fix(data):
    return data.replace(OLD, NEW).replace(OLD.replace(b"/", b"."), NEW.replace(b"/", b"."))

def relocate_class(data):
    out = bytearray(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    i, pos = 1, 10
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = fix(data[pos + 3:pos + 3 + length])
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + length
        else:
            out += data[pos:pos + 1 + sizes[tag]]
            pos += 1 + sizes[tag]
        i += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])

for jar in sys.argv[1:]:
    tmp = jar + ".tmp"
    with zipfile.ZipFile(jar) as src, zipfile.ZipFile(tmp, "w", zipfile.ZIP_DEFLATED) as dst:
        for item in src.infolist():
            data = src.read(item.filename)
            data = relocate_class(data) if item.filename.endswith(".class") else fix(data)
            dst.writestr(item.filename, data)
    os.replace(tmp, jar)
