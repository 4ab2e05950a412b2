// Writes the locked package of each example generator: com.mia.example.docgen/docgen.pkg and
// com.mia.example.umldoc/umldoc.pkg, the plain packages docgen.pkg and umldoc.pkg locked by the
// project's own locked-package writer. Run from the repository root (see README.md).
import java.io.*;
import com.mia.internal.core.resource.ProjectUnitLock;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;
import scriptor.generic.io.internal.DefaultResourceWriterFactory;
import scriptor.generic.packages.BasicPackage;

void lock(String name, String metamodel) throws IOException {
    BasicPackage plain;
    try (InputStream in = new FileInputStream("example/" + name + ".pkg")) {
        plain = new DefaultResourceReaderFactory().createPackageReader().fileIn(in);
    }
    plain.setLock(ProjectUnitLock.LOCKED);
    new DefaultResourceWriterFactory().createPackageWriter(plain.getLock()).fileOut(
            plain, metamodel, new FileOutputStream("example/com.mia.example." + name + "/" + name + ".pkg"));
}

lock("docgen", "ecore");
lock("umldoc", "uml");
/exit
