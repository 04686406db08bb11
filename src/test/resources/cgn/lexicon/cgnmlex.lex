<?xml version="1.0" encoding="ISO-8859-1"?>
<!DOCTYPE lex SYSTEM "mlex.dtd">
<lex id="cgnmlex">
   <mentry>
      <ort>met de trein</ort>
      <lem lid="500001"/>
      <part>
         <word>met</word>
         <tag>VZ(init)</tag>
      </part>
      <part>
         <word>de</word>
         <tag>LID(bep)</tag>
      </part>
      <part>
         <word>trein</word>
         <tag>N(soort,ev)</tag>
      </part>
   </mentry>
   <mentry>
      <ort>met de fiets</ort>
      <lem lid="500002"/>
      <part>
         <word>met</word>
         <tag>VZ(init)</tag>
      </part>
      <part>
         <word>de</word>
         <tag>LID(bep)</tag>
      </part>
      <part>
         <word>fiets</word>
         <tag>N(soort,ev)</tag>
      </part>
   </mentry>
   <mentry>
      <ort>te duur</ort>
      <lem lid="500003"/>
      <part>
         <word>te</word>
         <tag>BW()</tag>
      </part>
      <part>
         <word>duur</word>
         <tag>ADJ(vrij)</tag>
      </part>
   </mentry>
</lex>
