# Renames classes inside compiled code by rewriting every constant-pool string:
#   kotlin-plugins JAR...: Kotlin compiler plugin jars built for kotlin-compiler-embeddable (IntelliJ
#     classes relocated under org.jetbrains.kotlin.com.intellij) so that the plain compiler that
#     kotlin-maven-plugin runs can load them;
#   androidx DIR: classes of an AAR written against the old support library (the date picker), onto
#     the androidx classes that are on the class path.
import struct, sys, zipfile, os

MAPS = {
    "kotlin-plugins": [(b"org/jetbrains/kotlin/com/intellij/", b"com/intellij/")],
    "androidx": [(b"android/support/annotation/", b"androidx/annotation/"),
                 (b"android/support/v7/widget/", b"androidx/recyclerview/widget/"),
                 (b"android/support/v4/content/ContextCompat", b"androidx/core/content/ContextCompat"),
                 (b"android/support/v4/view/", b"androidx/core/view/"),
                 (b"android/support/v4/util/", b"androidx/collection/"),
                 (b"android/support/v4/widget/", b"androidx/customview/widget/")],
}
PAIRS = MAPS[sys.argv[1]]

def fix(data):
    for old, new in PAIRS:
        data = data.replace(old, new).replace(old.replace(b"/", b"."), new.replace(b"/", b"."))
    return data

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

for path in sys.argv[2:]:
    if os.path.isdir(path):
        for root, _, files in os.walk(path):
            for name in (f for f in files if f.endswith(".class")):
                with open(os.path.join(root, name), "r+b") as f:
                    data = relocate_class(f.read())
                    f.seek(0)
                    f.write(data)
                    f.truncate()
        continue
    tmp = path + ".tmp"
    with zipfile.ZipFile(path) as src, zipfile.ZipFile(tmp, "w", zipfile.ZIP_DEFLATED) as dst:
        for item in src.infolist():
            data = src.read(item.filename)
            data = relocate_class(data) if item.filename.endswith(".class") else fix(data)
            dst.writestr(item.filename, data)
    os.replace(tmp, path)
