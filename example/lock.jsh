// Writes com.mia.example.docgen/docgen.pkg: the plain package docgen.pkg locked by the project's
// own locked-package writer. Run from the repository root (see README.md).
import java.io.*;
import com.mia.internal.core.resource.ProjectUnitLock;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;
import scriptor.generic.io.internal.DefaultResourceWriterFactory;
import scriptor.generic.packages.BasicPackage;

BasicPackage docgen;
try (InputStream in = new FileInputStream("example/docgen.pkg")) {
    docgen = new DefaultResourceReaderFactory().createPackageReader().fileIn(in);
}
docgen.setLock(ProjectUnitLock.LOCKED);
new DefaultResourceWriterFactory().createPackageWriter(docgen.getLock()).fileOut(
        docgen, "ecore", new FileOutputStream("example/com.mia.example.docgen/docgen.pkg"));
/exit
