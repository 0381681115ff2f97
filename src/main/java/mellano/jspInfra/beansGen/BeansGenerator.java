/*
 * Generates Java source files for wrapper classes named with a "JspStruct" suffix, plus stub
 * "Formatter" classes, starting from a conversation class loaded by reflection. The constructor
 * parses the command line and passes the same arguments to ConversationToJSPBean.main. It then
 * walks the root class's getters and setters recursively and emits one wrapper per type it
 * reaches, with a formatter for each wrapper. The static writers share static state: CLASS_PREFIX,
 * m_targetPackage, m_writtenMethods and m_currentJspStructClass. Because of this, a struct's class
 * definition must be written before its toString, and m_writtenMethods must be reset before each
 * struct's methods are written.
 */
package mellano.jspInfra.beansGen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Vector;

public class BeansGenerator {
	
	// package prefix of core classes, can be overridden with -filter
	private static String CLASS_PREFIX = "mellano";
	
	/**
	 * Set by writeJspStructClassDef and read later by writeJspStructToString for the same struct,
	 * so those two calls must stay in that order.
	 */
	private static String m_currentJspStructClass = "";
	
	/**
	 * Any exception from parseArgs prints usage and exits with status 1. Examples are a flag given
	 * as the last argument, or no class name, which makes the default descriptor concat fail on
	 * null.
	 */
	public BeansGenerator(String[] args) {
        try {
       		parseArgs(args);
		} catch (Exception e) {
			usage();
			System.exit(1);
		}

		// Must exist before generatePropertyJspStructs runs, because that method and
		// generateJspStruct read and append to it.
		m_GeneratedJspStructs = new Vector();

		// Receives the raw, unparsed arguments. It runs to completion before any JspStruct is
		// generated.
		runConversationGenerator(args);
		
		// Generate Property JspStructs
		try {
			// The root class is resolved by name from the classpath. If it cannot be found, the
			// run prints the trace and exits with status 1.
			generatePropertyJspStructs( Class.forName(m_convClassName) );
		} catch (ClassNotFoundException e) {
			System.out.println("\nERROR - BeansGenerator.BeansGenerator():\n");
        	e.printStackTrace();
        	System.exit(1);
		}
	}

	public void runConversationGenerator(String[] args) {
		ConversationToJSPBean.main(args);		
	}
	

    public static void main(String[] args) {
    	new BeansGenerator(args);
    }
    
    public static void usage() { 
    	System.out.println("BeansGenerator [-d <target directory>] [-p <target package>]\n[-filter <application package filter>]\n[-D <DeploymentDescriptor full path>] [-NAME JndiName] file\n The DeploymentDescriptor can be both : a text file or a ser file.\n Don't forget to include in the CLASSPATH the vendor's ejb classes,\n if the ser file is in use (e.g. : ejb/weblogic/classes).\n The Use of -NAME is insted of using SER file, you need to supply\n the jndiName of the bean you want to generate, (to use with base classes).\n");
    }
    
    /**
     * Each recognised flag consumes the following argument. Any other argument becomes the class
     * name, so the last such argument wins. For example, "-d out -p web com.x.Conv" sets the
     * directory to "out", the package to "web" and the class to "com.x.Conv". With no -D, the
     * descriptor becomes "com.x.ConvBeanDD.ser".
     */
    private void parseArgs(String[] args) {
    
        for (int i=0; i< args.length; i++){
            if ( "-d".equals(args[i]) )
            {
                i++;
                m_targetDirName = args[i];
            }
            else if ( "-p".equals(args[i]) )
            {
                i++;
                m_targetPackage = args[i];
            }
            else if ( "-D".equals(args[i]) )
            {
                i++;
                m_DeploymentDescriptor = args[i];
            }
            else if ( "-filter".equals(args[i]) )
            {
                i++;
                CLASS_PREFIX = args[i];
            }
             else m_convClassName = args[i];
        }
        
        // if -D not supplied
        if( m_DeploymentDescriptor == null ) {
            // define default name for DeploymentDescriptor
            m_DeploymentDescriptor =  m_convClassName.concat( m_DeploymentDescriptorSuffix );
        }
        
    } // parseArgs
    
    /**
     * A primitive is replaced by the java.lang class named by
     * ConversationToJSPBean.handlePrimitiveMethod, so that it can be looked up and wrapped like an
     * object type.
     */
    public void generatePropertyJspStructs(Class targetClass) {
    	    	
    	if (targetClass.isPrimitive()) {
			try {
				targetClass = Class.forName("java.lang." + ConversationToJSPBean.handlePrimitiveMethod(targetClass));
			} catch (ClassNotFoundException e) {
				System.out.println("\nERROR - BeansGenerator.generatePropertyJspStructs():\n");
				e.printStackTrace();
				System.exit(1);
			}
    	}
    	
    	// Handle arrays
    	if (targetClass.isArray()) {
    		// Only one array level is stripped, so the struct is generated for the element type.
    		targetClass = targetClass.getComponentType();
    	}
    	
       	// if not already processed
        if (!m_GeneratedJspStructs.contains(targetClass.getName())) {
        	
        	// if not a core object
        	if (!targetClass.getName().startsWith(CLASS_PREFIX)) {
        		// Classes outside the prefix get a method-less wrapper and a formatter and stop
        		// the walk. generateJspStruct records the class name, so the contains check above
        		// skips the class on later visits.
        		generateJspStruct(targetClass,false);
        		generateFormatter(targetClass);
        		
        		return;
        	}
        	
        	// if not a conversation root class - write a JspStruct
        	if (!targetClass.getName().equals(m_convClassName)) {
        		// The root conversation class gets no wrapper or formatter of its own, but its
        		// properties are still walked below.
        		generateJspStruct(targetClass,true);
        		generateFormatter(targetClass);
        	}
        	
        	// recurse on methods
        	Method[] methods = targetClass.getMethods();
        	// getMethods includes inherited public methods, so the declaring-class test limits
        	// recursion to accessors declared in prefix classes. Getters recurse on their return
        	// type. Setters recurse on their first parameter type.
        	for (int i=0; i<methods.length; i++) {
        		
        		// if mellano core object
        		if (methods[i].getDeclaringClass().getName().startsWith(CLASS_PREFIX)) {
        			
    				if (methods[i].getName().startsWith("get")) {
						System.out.println("$$$ " + methods[i].getName() + " ");
    					generatePropertyJspStructs(methods[i].getReturnType());
    				} 
    				else if (methods[i].getName().startsWith("set")) {
						System.out.println("$$$ " + methods[i].getName());
    					generatePropertyJspStructs(methods[i].getParameterTypes()[0]);
    				}
        		}
        	} // recurse on all methods
        }
    }
    
	// generate a formatter for this target class
	private void generateFormatter(Class targetClass) {
		
		// formatterName replaces everything from the first "JspStruct" with "Formatter", so
		// "AddressJspStruct" becomes "AddressFormatter".
		String 
		className = getClassName(targetClass);
		
		String
		structName = getStructName(targetClass);
		
    	String
    	formatterName = className.substring(0,className.indexOf(JSP_STRUCT_SUFFIX)) + FORMATTER_CLASS_SUFFIX;
    	
    	// Get formatter full path name
    	String
    	filePath = m_targetDirName + File.separator + formatterName + ".java";
    	
    	// Check if file already exists
    	File
    	jspFile = new File(filePath);
    	// An existing formatter file is left untouched, so hand-written implementations survive
    	// later runs. Struct files, by contrast, are rewritten every time.
    	if (jspFile.exists()) {
    		return;
    	}
    	
    	// Open file
    	PrintWriter
    	writer = getFile(filePath);
    	System.out.println("*** Writing Formatter - " + filePath);
    
    	// Write Header
    	if (!m_targetPackage.equals("")) writer.println("package " + m_targetPackage + ";\n");
    	writer.println("import mellano.jutil.message.Messenger;");
    	// Only StringFormatter imports CheckInput, because only its generated format passes the
    	// text through CheckInput.getInstance().asHTML.
    	if (formatterName.equals("StringFormatter")) {
    		writer.println("import mellano.jutil.general.CheckInput;");
    	}
    	writer.println("");
    	writer.println("// THIS CLASS IS AUTOMATICALLY GENERATED - IT SHOULD BE OVERRIDEN AND IMPLEMENTED //");
    	writer.println("");
    	
    	writer.println("public class " + formatterName + " extends Messenger {");
    	
    	// format
    	writer.println("\tpublic static String format(" + structName + " obj) {");
    	writer.println("\t\tif (obj == null) {");
    	writer.println("\t\t\treturn \"\";");
    	writer.println("\t\t} else {");
    	if (formatterName.equals("StringFormatter")) {
    		writer.println("\t\t\treturn CheckInput.getInstance().asHTML(obj.toString());");
    	} else {
    		writer.println("\t\t\treturn obj.toString();");
    	}   	
    	writer.println("\t\t}");
    	writer.println("\t}");
    	
    	// getDefaultValue
    	writer.println("\tpublic static " + structName + " getDefaultValue() {");
    	writer.println("\t\treturn null;");
    	writer.println("\t}");
    	
    	// parse
    	writer.println("\tpublic static Object parse(String str) {");
    	writer.println("\t\treturn str;");
    	writer.println("\t}");
    	writer.println("");
    	writer.println("}");
    	writer.println("");
    	
    	// Flush & close file
    	writer.close();
     }
	
	public static final String JSP_STRUCT_SUFFIX = "JspStruct";
	private static final String FORMATTER_CLASS_SUFFIX = "Formatter";

	/**
	 * Reset at the start of each generateJspStruct. It holds method names already written for the
	 * current struct, so overloads sharing a name produce only one wrapper.
	 */
	private static Vector m_writtenMethods;
	private String m_targetDirName = ".";
	private String m_convClassName;
	private Class m_convClass;
    private static String m_targetPackage = "";
    private String m_DeploymentDescriptorSuffix = "BeanDD.ser";
    /**
     * Holds class names as Strings, not Class objects, and the contains checks compare those
     * names.
     */
    private Vector m_GeneratedJspStructs;
    private String m_DeploymentDescriptor = null;
	
	/**
	 * The class name is recorded before any output so that revisits are skipped. The parts are
	 * then written in a fixed order: header, class definition, narrow, toString, optional
	 * accessors and closing brace. Each part relies on the previous one having been printed.
	 */
	private void generateJspStruct(Class targetClass, boolean withMethods) {
    	m_writtenMethods = new Vector();
    	
    	m_GeneratedJspStructs.addElement(targetClass.getName());
    	
    	// Get JspStruct full path name
    	String filePath = m_targetDirName + File.separator +
    	getClassName(targetClass) + ".java";
    	
    	// Open file
    	PrintWriter writer = getFile(filePath);
    	System.out.println("*** Writing File - " + filePath);

    	// Write Header
    	writeJspStructHeader(writer);
    	
    	// Write class definition
    	writeJspStructClassDef(writer,targetClass);
    	
    	// Write narrow method
    	writeJspStructNarrow(writer,targetClass);
    	
    	// Write toString method
    	writeJspStructToString(writer,targetClass);
    	
    	if (withMethods) {
    		// Write methods
    		writeJspStructMethods(writer,targetClass);
    	}
    	
    	// Write class closure
    	writeJspStructClosure(writer);
    	
    	// Flush & close file
    	writer.close();
    }
    
    /**
     * The package line is printed only when -p was given. The two exception packages are imported
     * because the generated getters and setters declare and catch their exceptions.
     */
    public static void writeJspStructHeader(PrintWriter writer) {
    	
       	if (!m_targetPackage.equals("")) writer.println("package " + m_targetPackage + ";\n");
      	writer.println("");
    	
    	writer.println("import mellano.jutil.message.Messenger;");
    	writer.println("import mellano.jspInfra.exceptions.*;");
    	writer.println("import mellano.ejbInfra.exceptions.*;");
    }
    
    public static void writeJspStructClosure(PrintWriter writer) {
     	writer.println("}");
     	writer.println("");
    }
    
    // generate this class definition
    public static void writeJspStructClassDef(PrintWriter writer, Class targetClass) {
    	
    	m_currentJspStructClass = getClassName(targetClass);
    				
    	// Import depending on class
    	if (m_currentJspStructClass.equals("UserMessageJspStruct")) {
    		// This import must be printed before the class declaration below, and only
    		// UserMessageJspStruct needs it, because only its toString calls CheckInput.
    		writer.println("import mellano.jutil.general.CheckInput;");
    	}
    	
    	
    	writer.println("");
    	writer.println("// THIS CLASS IS AUTOMATICALLY GENERATED - PLEASE DO NOT CHANGE THE CODE //");
    	writer.println("");
    	
    	writer.println("public class " + m_currentJspStructClass + " {");
    	writer.println("\tpublic " + getStructName(targetClass) + " m_core;");
    	writer.println("");
    	writer.println("\tpublic " + m_currentJspStructClass + "(" + getStructName(targetClass) + " obj) {");
    	writer.println("\t\tm_core = obj;");
    	writer.println("\t}");
    	writer.println("");
    }
    
    // write auto-gen'd methods
    public static void writeJspStructMethods(PrintWriter writer, Class targetClass) {
    	
    	Method[] methods = targetClass.getMethods();
    	
    	for (int i=0; i<methods.length; i++) {
    		
    		// if it's an mellano class and a method which has not been written
    		if (methods[i].getDeclaringClass().getName().startsWith(CLASS_PREFIX) && !m_writtenMethods.contains(methods[i].getName())) {
    			
    			// The name is recorded before the get/set test, so any name seen once is skipped
    			// for the rest of this struct, whatever its parameter types.
    			m_writtenMethods.addElement(methods[i].getName());
    			
	    		if (methods[i].getName().startsWith("get")) {
					System.out.println("***\t Writing Method - " + methods[i].getName());
					writeJspStructGetter(writer,methods[i]);
					writeJspStructFormattedGetter(writer,methods[i]);
	    		} 
	    		else if (methods[i].getName().startsWith("set")) {
					System.out.println("***\t Writing Method - " + methods[i].getName());
					writeJspStructSetter(writer,methods[i]);
					writeJspStructFormattedSetter(writer,methods[i]);
	    		}
    		}
    	}
    }
    
    /**
     * Builds the simple wrapper name by appending "JspStruct" and dropping everything up to the
     * last dot. For example, "com.x.Address" becomes "AddressJspStruct". Array names get a
     * trailing "[]", built from ConversationToJSPBean.getArrayJspStructName.
     */
    public static String getClassName(Class targetClass) {
    	
    	String className;
    	
    	if (targetClass.isArray()) {
    		className = ConversationToJSPBean.getArrayJspStructName(targetClass);
    		className = className.concat(JSP_STRUCT_SUFFIX) + "[]";
    		System.out.println("*****************************       " + className);
    	} else if (targetClass.isPrimitive()) {
    		className = ConversationToJSPBean.handlePrimitiveMethod(targetClass);
    		className = className.concat(JSP_STRUCT_SUFFIX);
    	} else {
    	    className = targetClass.getName();
    		className = className.concat(JSP_STRUCT_SUFFIX);
    	}
    	
    	return className.substring(className.lastIndexOf(".")+1);
    }
    
    /**
     * Returns the fully qualified core type name, or the names from ConversationToJSPBean for
     * arrays and primitives. Generated code uses it for fields, casts and constructor calls.
     */
    public static String getStructName(Class targetClass) {
    	
    	String structName;
    	
    	if (targetClass.isArray()) {
    		structName = ConversationToJSPBean.handleArrayMethod(targetClass);
    	} else if (targetClass.isPrimitive()) {
    		structName = ConversationToJSPBean.handlePrimitiveMethod(targetClass);
    	} else {
    	    structName = targetClass.getName();
    	}
    	
    	return structName;
    }
    
    /**
     * FileOutputStream replaces any existing file of that name, and failure to open it exits with
     * status 1. The PrintWriter has no autoflush, so callers must close it or the output is lost.
     */
    public PrintWriter getFile(String fileName) {
        
        FileOutputStream tmpFileOut = null;
        PrintWriter writer = null;

        try {
            tmpFileOut = new FileOutputStream(fileName);
            writer = new PrintWriter(tmpFileOut);
        } catch (Exception e) {
            System.out.println("Failed to create output file :"+ fileName );
            System.exit(1);
        }

        return writer;
    }
    
    /**
     * For array return types the class name ends in "[]". Cutting one character gives
     * "XJspStruct[", which becomes "new XJspStruct[0]" once "0]" is appended. Cutting two
     * characters gives the element wrapper "XJspStruct".
     */
    public static void writeJspStructGetter(PrintWriter writer, Method method) {
   		
    	String className = getClassName(method.getReturnType());
    	String structName = getStructName(method.getReturnType());
    	String formatterName = className.substring(0,className.indexOf(JSP_STRUCT_SUFFIX)) + FORMATTER_CLASS_SUFFIX;
    	
		writer.println("\tpublic " + className + " " + method.getName() + "() throws JspInfraException {");
		writer.println("\t\t" + structName + " obj;");
		writer.println("\t\ttry {");
		// A primitive result is wrapped with the constructor of its struct name so that it can be
		// held in obj and passed to the wrapper.
		if (method.getReturnType().isPrimitive()) {
			writer.println("\t\t\tobj = new " + structName + "(m_core." + method.getName() + "());");
		} else {
			writer.println("\t\t\tobj = m_core." + method.getName() + "();");
		}
		writer.println("\t\t} catch (Exception e) {");
		// UnknownValueException yields the formatter default, or an empty array for array types.
		// Every other exception is logged through Messenger and rethrown as JspInfraException.
		writer.println("\t\t\tif (e instanceof UnknownValueException) {");
		if (method.getReturnType().isArray()) {
			writer.println("\t\t\t\treturn new " + className.substring(0,className.length()-1) + "0];");
		} else {
			writer.println("\t\t\t\tobj = " + formatterName + ".getDefaultValue();");
		}
		writer.println("\t\t\t} else {");
		writer.println("\t\t\t\tnew Messenger().ERROR(\"JspStruct.getter() - Got Exception from core object\",e);");
		writer.println("\t\t\t\tthrow new JspInfraException(e);");
		writer.println("\t\t\t}");
		writer.println("\t\t}");
		writer.println("\t\tif (obj == null) {");
		if (method.getReturnType().isArray()) {
			writer.println("\t\t\treturn new " + className.substring(0,className.length()-1) + "0];");
		} else {
			writer.println("\t\t\tobj = " + formatterName + ".getDefaultValue();");
		}
		writer.println("\t\t}");
		if (method.getReturnType().isArray()) {
			writer.println("\t\t" + structName + " objArray = (" + structName + ")obj;");
			writer.println("\t\t" + className + " tmpArray = new " + className.substring(0,className.length()-1) + "objArray.length];");
			writer.println("\t\tfor (int i=0; i<objArray.length; i++) {");
			// Primitive array elements are each boxed in their wrapper class before being passed
			// to the element JspStruct constructor.
			if (method.getReturnType().getComponentType().isPrimitive()) {
			writer.println("\t\t\ttmpArray[i] = new " + className.substring(0,className.length()-2) + 
			"(new " + ConversationToJSPBean.handlePrimitiveMethod(method.getReturnType().getComponentType()) + "( objArray[i]));");
			} else {
			writer.println("\t\t\ttmpArray[i] = new " + className.substring(0,className.length()-2) + "(objArray[i]);");
			}
			writer.println("\t\t}");
			writer.println("\t\treturn tmpArray;");
		} else {
			writer.println("\t\treturn new " + className + "(obj);");
		}
		writer.println("\t}");
		writer.println("");
   }
        
	/**
	 * The method name swaps the "get" prefix, so "getAddress" becomes "getFormattedAddress". The
	 * generated method calls the plain getter, unwraps the result with narrow and hands it to the
	 * matching formatter's format.
	 */
	public static void writeJspStructFormattedGetter(PrintWriter writer, Method method) {
   		
		String className = getClassName(method.getReturnType());
    	String formatterName = className.substring(0,className.indexOf(JSP_STRUCT_SUFFIX)) + FORMATTER_CLASS_SUFFIX;
    	
		String methodName = "getFormatted" + method.getName().substring(3);
				
		if (method.getReturnType().isArray()) {
			return;
		}
		
		writer.println("\tpublic String " + methodName + "() throws JspInfraException {");
		writer.println("\t\t" + className + " jspStruct = " + method.getName() + "();");
		writer.println("\t\treturn " + formatterName + ".format(jspStruct.narrow());");
		writer.println("\t}");
		writer.println("");
   }
      
    /**
     * Unlike getStructName, primitives keep their own name here, for example "int", so generated
     * setters accept the same parameter type as the core setter.
     */
    public static String getParamType(Class targetClass) {
    	
		String paramType;
		
		if (targetClass.isArray()) 
		{
			paramType = ConversationToJSPBean.handleArrayMethod(targetClass);
		}
		else 
		{
			paramType = targetClass.getName();
		}
		
		return paramType;
    }

	/**
	 * The generated setter rethrows ValidationException unchanged so that callers can report bad
	 * input. Every other exception is logged and wrapped in JspInfraException.
	 */
	public static void writeJspStructSetter(PrintWriter writer, Method method) {
   		
		String paramType = getParamType(method.getParameterTypes()[0]);		
		
		writer.println("\tpublic void " + method.getName() + "(" + paramType + " input) throws JspInfraException, ValidationException {");
		writer.println("\t\ttry {");
		writer.println("\t\t\tm_core." + method.getName() +"(input);");
		writer.println("\t\t} catch (Exception e) {");
		writer.println("\t\t\tif (e instanceof ValidationException) {");
		writer.println("\t\t\t\tthrow (ValidationException) e;");
		writer.println("\t\t\t} else {");
		writer.println("\t\t\t\tnew Messenger().ERROR(\"JspStruct.setter() - Got Exception from core object\",e);");
		writer.println("\t\t\t\tthrow new JspInfraException(e);");
		writer.println("\t\t\t}");
		writer.println("\t\t}");
		writer.println("\t}");
		writer.println("");
   }
        
	/**
	 * Array parameters get no formatted setter. For a primitive parameter such as int, the parsed
	 * Object is cast to its wrapper type and unboxed with a generated "intValue()" call. The
	 * result then goes through the plain setter, so its exception handling applies.
	 */
	public static void writeJspStructFormattedSetter(PrintWriter writer, Method method) {
   		
		String className = getClassName(method.getParameterTypes()[0]);
    	String formatterName = className.substring(0,className.indexOf(JSP_STRUCT_SUFFIX)) + FORMATTER_CLASS_SUFFIX;
  	
		String paramType = getParamType(method.getParameterTypes()[0]);		
		
		// no formatted setter for array parameters
		if (method.getParameterTypes()[0].isArray()) {
			return;
		}
		
		writer.println("\tpublic void setFormatted" + method.getName().substring(3) + "(String input) throws JspInfraException, ValidationException {");
		if (method.getParameterTypes()[0].isPrimitive()) {
			writer.println("\t\t" + paramType + " obj = ((" + getStructName(method.getParameterTypes()[0]) + ")" + formatterName + ".parse(input))." + paramType + "Value();");
		} else {
			writer.println("\t\t" + paramType + " obj = (" + paramType + ")" + formatterName + ".parse(input);");
		}
		writer.println("\t\t" + method.getName() + "(obj);");
		writer.println("\t}");
		writer.println("");
   }
       
	/**
	 * Gives generated formatted getters and toString the raw core object, typed with its full
	 * name.
	 */
	public static void writeJspStructNarrow(PrintWriter writer, Class targetClass) {
		
		String structName = getStructName(targetClass);
   		
		writer.println("\tpublic " + structName + " narrow() {");
		writer.println("\t\treturn m_core;");
		writer.println("\t}");
		writer.println("");
	}
	
	/**
	 * Delegates to the formatter's format on m_core. For UserMessageJspStruct, the formatted text
	 * is also passed through CheckInput.asHTML, chosen by reading m_currentJspStructClass.
	 */
	public static void writeJspStructToString(PrintWriter writer, Class targetClass) {
		
		String className = getClassName(targetClass);
    	String formatterName = className.substring(0,className.indexOf(JSP_STRUCT_SUFFIX)) + FORMATTER_CLASS_SUFFIX;
    	    	
		writer.println("\tpublic String toString() {");
    	if (m_currentJspStructClass.equals("UserMessageJspStruct")) {
    		writer.println("\t\tString codedString = " + formatterName + ".format(m_core);");
    		writer.println("return CheckInput.getInstance().asHTML(codedString);");
    	} else {
    		writer.println("\t\treturn " + formatterName + ".format(m_core);");
    	}
		writer.println("\t}");
		writer.println("");
	}
        		
}
